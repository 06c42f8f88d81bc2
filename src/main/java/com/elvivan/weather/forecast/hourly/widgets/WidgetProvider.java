package com.elvivan.weather.forecast.hourly.widgets;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.service.WidgetService;

/**
 * The opaque twin of WidgetProviderTrans: its own layout, refreshed through WidgetService.
 */
public class WidgetProvider extends WidgetProviderTrans {

    @Override
    protected int getWidgetLayout() {
        return R.layout.view_widget;
    }

    @Override
    protected Class<?> getServiceClass() {
        return WidgetService.class;
    }
}
