/*
 * Lets the user search for a place by name and save one result into the stored address list. Typed
 * text goes through a 400 ms debounced PublishSubject into searchLocal, which looks up previously
 * saved search results. When that finds nothing, or when the user presses search or taps the hint,
 * searchOnServer sends a location request; its answer arrives in onSuccess, is saved locally, and
 * is then shown through a second local lookup. currentQuery, lastSearchQuery and searchPending are
 * shared by these paths, so stale answers are dropped and a ten-second timeout can end a server
 * search that never returns. Tapping a result stores it unless an address with the same formatted
 * text is already saved, and then closes the screen.
 */
package com.elvivan.weather.forecast.hourly.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.adapter.SearchResultAdapter;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.location.ResultSearch;
import com.elvivan.weather.forecast.hourly.models.search.SearchAddress;
import com.elvivan.weather.forecast.hourly.models.search.SearchAddressEntity;
import com.elvivan.weather.forecast.hourly.network.ApiRequestHelper;
import com.elvivan.weather.forecast.hourly.network.RequestType;
import com.elvivan.weather.forecast.hourly.network.UrlBuilder;
import com.elvivan.weather.forecast.hourly.weather.LocationListener2;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends BaseActivity implements LocationListener2 {
    /**
     * Rows currently shown. The same list object is cleared and refilled on each update, and
     * onItemClick indexes it by position.
     */
    private ArrayList<Address> searchResults = new ArrayList<>();
    SearchResultAdapter searchAdapter;
    private TextView recentAddressHint;
    private EditText searchInput;
    private ListView resultListView;
    private ImageView closeButton;
    private PublishSubject<String> searchSubject;
    private Disposable searchSubscription;
    /**
     * Latest untrimmed text in the field; an answer is shown only while its query still equals
     * this value.
     */
    private String currentQuery = "";
    /**
     * Query last sent to the server. searchLocal skips a query equal to it, and it is reset to
     * empty once the server answer is shown or the timeout fires.
     */
    private String lastSearchQuery = "";
    private View searchContainer;
    private View progressBar;
    private boolean keyboardVisible = false;
    /**
     * True from sending a server request until its answer is handled or the timeout fires;
     * whichever comes first clears it, so the other does nothing.
     */
    private boolean searchPending = false;
    private Handler handler;
    /**
     * Posted ten seconds after a server request. If no answer has been handled by then, it hides
     * the progress bar and calls searchLocal with the current trimmed text before clearing
     * lastSearchQuery.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchPending) {
                searchPending = false;
                DebugLog.loge("Time out search address");
                progressBar.setVisibility(View.GONE);
                searchLocal(searchInput.getText().toString().trim());
                lastSearchQuery = "";
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null to super.onCreate means no saved instance state reaches the framework, so
        // the screen starts fresh after being recreated.
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
    }

    private void initViews() {
        searchContainer = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        recentAddressHint = (TextView) findViewById(R.id.tv_recent_address_searched);
        searchInput = (EditText) findViewById(R.id.et_search_location);
        resultListView = (ListView) findViewById(R.id.lv_search_location);
        recentAddressHint.setVisibility(View.GONE);

        // The subject must exist before the text watcher below pushes text into it.
        setupSearchDebounce();
        setupKeyboardListener();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button acts in steps: it first clears any text, then hides a shown
                // keyboard, and only then leaves the screen.
                if (searchInput.getText().toString().isEmpty()) {
                    if (keyboardVisible) {
                        UtilsLib.hideKeyboard(getActivityContext(), searchInput);
                    } else {
                        onBackPressed();
                    }
                } else {
                    searchInput.setText("");
                }
            }
        });
        // The hint is shown alongside local results; tapping it asks the server about the same
        // trimmed text.
        recentAddressHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentAddressHint.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(getActivityContext(), searchInput);
                searchOnServer(searchInput.getText().toString().trim());
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // currentQuery is updated on every edit, before the debounce, so late answers for
                // older text fail the equality checks. An emptied field clears the list at once
                // instead of waiting for the debounce.
                currentQuery = searchInput.getText().toString();
                if (searchInput.getText().toString().isEmpty()) {
                    recentAddressHint.setVisibility(View.GONE);
                    searchResults.clear();
                    updateSearchList();
                } else {
                    searchSubject.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard's search action skips the local lookup and goes straight to the server.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentAddressHint.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(getActivityContext(), searchInput);
                    searchOnServer(searchInput.getText().toString().trim());
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * debounce emits only after 400 ms with no newer text: typing "Lon" and then "Lond" 200 ms
     * later emits only "Lond". Results are delivered on the main thread because searchLocal
     * updates views. The subscription is disposed in onDestroy.
     */
    private void setupSearchDebounce() {
        searchSubject = PublishSubject.create();

        searchSubscription = searchSubject
                .debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        if (query != null && !query.isEmpty()) {
                            searchLocal(query);
                        }
                    }
                });
    }

    /**
     * Treats the keyboard as shown when the root view is more than 200 px taller than the search
     * container. For a root of 1920, a container of 1100 gives a difference of 820, so
     * keyboardVisible is true; a container of 1800 gives 120, so it is false.
     */
    private void setupKeyboardListener() {
        searchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int decorHeight = searchContainer.getRootView().getHeight();
                int contentHeight = searchContainer.getHeight();
                int diff = decorHeight - contentHeight;

                if (diff > 200) {
                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;
                }
            }
        });
    }

    /**
     * Builds a new adapter over the same searchResults list on each call, and makes the list
     * visible even when it is empty.
     */
    public void updateSearchList() {
        searchAdapter = new SearchResultAdapter(SearchLocationActivity.this, searchResults, SearchLocationActivity.this);
        resultListView.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
        resultListView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns at once when the query equals the one last sent to the server. The listener drops
     * any answer whose query no longer equals currentQuery.
     */
    private void searchLocal(final String query) {
        if (lastSearchQuery.equals(query)) return;
        DebugLog.loge("searchLocal");
        ApplicationModules.getInstants().searchLocal(this, query, new ApplicationModules.SearchLocalListener() {
            @Override
            public void onSuccess(String queryName, List<Address> addressList) {
                if (currentQuery.equals(queryName)) {
                    try {
                        searchResults.clear();
                        // At most 50 local matches are shown: 73 matches keep the first 50, while
                        // 12 keep all 12.
                        if (addressList.size() >= 50) {
                            searchResults.addAll(new ArrayList<>(addressList.subList(0, 50)));
                        } else {
                            searchResults.addAll(addressList);
                        }
                        updateSearchList();
                        // No local match falls through to a server search; any match shows the
                        // hint that offers one.
                        if (searchResults.isEmpty()) {
                            recentAddressHint.setVisibility(View.GONE);
                            searchOnServer(query);
                        } else {
                            recentAddressHint.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            }
        });
    }

    /**
     * Without a network connection, only a toast is shown and no state changes. Otherwise it
     * records the query, shows progress, sends the request tagged with the query so onSuccess can
     * match it, and restarts the ten-second timeout.
     */
    private void searchOnServer(String query) {
        if (WeatherUtils.isNetworkAvailable(this)) {
            lastSearchQuery = query;
            progressBar.setVisibility(View.VISIBLE);
            searchPending = true;
            DebugLog.loge("searchOnServer");
            new ApiRequestHelper().getRequestWithData(UrlBuilder.getSearchAddressUrl(query), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, query);
            startTimeoutTimer();
        } else {
            Toast.makeText(getActivityContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removing the pending runnable first keeps only one timeout, measured from the latest
     * request, when several server searches are sent.
     */
    public void startTimeoutTimer() {
        if (handler == null)
            handler = new Handler();
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 1000 * 10);
    }


    /**
     * Converts each server result into a SearchAddressEntity and stores the batch under
     * WeatherUtils.createSearchKey of the search text through ApplicationModules, where later
     * local lookups find it. A result without geometry or location throws inside the loop and is
     * skipped, so the others are still saved.
     */
    private void saveSearchResults(String searchText, ResultSearch resultSearch) {
        if (searchText == null || searchText.isEmpty()) return;
        if (resultSearch == null) return;
        if (resultSearch.getResults() == null) return;
        SearchAddress searchAddress = new SearchAddress();
        searchAddress.key = WeatherUtils.createSearchKey(searchText);
        List<SearchAddressEntity> searchAddressEntityList = new ArrayList<>();
        for (int i = 0; i < resultSearch.getResults().size(); i++) {
            try {
                Address address = resultSearch.getResults().get(i);
                SearchAddressEntity searchAddressEntity = new SearchAddressEntity();
                searchAddressEntity.address_name = address.getFormatted_address();
                searchAddressEntity.country_name = "";
                searchAddressEntity.latitude = address.getGeometry().getLocation().getLat();
                searchAddressEntity.longitude = address.getGeometry().getLocation().getLng();
                searchAddressEntityList.add(searchAddressEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchAddress.results = searchAddressEntityList;
        ApplicationModules.getInstants().saveAddressSearched(this, searchAddress);
    }

    @Override
    public synchronized void finishOnce() {
        closeScreen();
    }

    /**
     * Stops the debounce stream and any pending timeout so neither runs after the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        searchSubscription.dispose();
        if (handler != null)
            handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onSuccess(RequestType type, String response, String query) {
        super.onSuccess(type, response, query);
        DebugLog.logd("searchText: " + query);
        if (type.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch resultSearch = parseResultSearch(response);
            if (resultSearch != null) {
                saveSearchResults(query, resultSearch);
                if (query.equals(currentQuery)) {
                    if (searchPending) {
                        searchPending = false;
                        ApplicationModules.getInstants().searchLocal(this, currentQuery, new ApplicationModules.SearchLocalListener() {
                            @Override
                            public void onSuccess(String queryName, List<Address> addressList) {
                                progressBar.setVisibility(View.GONE);
                                recentAddressHint.setVisibility(View.GONE);
                                lastSearchQuery = "";
                                // The field is checked again because the text may change while the
                                // local lookup runs. An empty result after a finished server
                                // search shows a no-result toast.
                                if (searchInput.getText().toString().equals(queryName)) {
                                    try {
                                        searchResults.clear();
                                        searchResults.addAll(addressList);
                                        updateSearchList();
                                    } catch (Exception e) {
                                        DebugLog.loge(e);
                                    }
                                    if (searchResults.isEmpty()) {
                                        UtilsLib.showToast(getActivityContext(), getString(R.string.lbl_no_result_found));
                                    }
                                }
                            }
                        });
                    }

                }
            }
        }
    }


    /**
     * Parses in two steps, first from text to a JsonObject and then to ResultSearch. Malformed or
     * non-object input is caught and yields null, which onSuccess treats as no answer.
     */
    private ResultSearch parseResultSearch(String jsonString) {
        try {
            Gson gson = new Gson();
            JsonObject object = gson.fromJson(jsonString, JsonObject.class);
            return gson.fromJson(object, new TypeToken<ResultSearch>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Result extra key that carries the chosen Address back to the caller.
     */
    private static final String KEY_ADD_ADDRESS_SEARCH = "KEY_ADD_ADDRESS_SEARCH";

    @Override
    public void onItemClick(View view, int position, boolean isDelete) {
        boolean isContain = false;
        switch (view.getId()) {
            case R.id.ll_item_search:
                if (Preference.getAddressList(this) != null) {
                    for (int i = 0; i < Preference.getAddressList(this).size(); i++) {
                        Address address = Preference.getAddressList(this).get(i);
                        boolean result = (address.getFormatted_address() != null);
                        if (searchResults.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address()) & result) {
                            isContain = true;
                            break;
                        }
                    }
                }

                if (!isContain) {
                    Preference.addDataBase(SearchLocationActivity.this, searchResults.get(position));
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    returnIntent.putExtra(KEY_ADD_ADDRESS_SEARCH, searchResults.get(position));
                }
                finish();
                break;
            default:
                break;
        }
    }


}
