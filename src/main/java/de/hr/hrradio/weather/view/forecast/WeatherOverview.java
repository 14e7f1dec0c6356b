/*
 * A custom view that fetches weather data in the background and shows the forecast for one city
 * the user picks from a spinner. Construction finds the layout's views, sets up the loading
 * manager, toolbar handling, padding and the alphabetically sorted city spinner, then calls
 * reload. reload starts a LoadWeatherTask, whose onSuccess stores the result in the shared weather
 * field and passes the city saved in preferences to the spinner. The spinner's listener calls
 * selectCity, which rebuilds the icon views and text from that field and saves the choice. The
 * hosting context must be a RootActivity, since it is cast both to Activity and to RootActivity.
 */
package de.hr.hrradio.weather.view.forecast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.ErrorView;
import de.hr.appcommonslibrary.networking.view.InjectableView;
import de.hr.appcommonslibrary.util.DateUtil;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableNestedScrollView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.base.view.Scrollable;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.commons.modules.mastervalues.BottomSheetItem;
import de.hr.hrradio.commons.modules.mastervalues.MasterValue;
import de.hr.hrradio.commons.modules.mastervalues.view.HsSpinner;
import de.hr.hrradio.commons.modules.mastervalues.view.OnItemSelectedListener;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.uicommons.ToolbarScrollHandler;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.weather.model.City;
import de.hr.hrradio.weather.model.Day;
import de.hr.hrradio.weather.model.Forecast;
import de.hr.hrradio.weather.model.Icon;
import de.hr.hrradio.weather.model.Report;
import de.hr.hrradio.weather.model.Temperature;
import de.hr.hrradio.weather.model.Weather;
import de.hr.hrradio.weather.model.api.WeatherApi;
import de.hr.hrradio.weather.util.WeatherUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the view given to its own DataLoadingManager, exposes contentContainer as its content
 * view, and implements Scrollable through jumpToTop.
 */
public class WeatherOverview extends LayoutRessourceView implements InjectableView, Scrollable {

    private FrameLayout contentContainer;
    private LinearLayout scrollContentContainer;
    private LinearLayout iconContainer;
    private TextView subtitle;
    private TextView byline;
    private TextView regionText;
    private ToolbarScrollHandler toolbarScrollHandler;
    private ScrollDetectableNestedScrollView scrollView;
    private DataLoadingManager dataLoadingManager;
    private HsSpinner citySpinner;
    /**
     * Set by selectCity, including to null; stays null until the first selection.
     */
    private City selectedCity;
    /**
     * Latest loaded result, replaced on each successful load even when null; getForecast reads it,
     * so it must be non-null before any bind method runs.
     */
    private Weather weather;
    private DpPixelUtil dpPixelUtil;
    private WindowUtil windowUtil;

    public WeatherOverview(Context context) {
        super(context);
        init();
    }

    public WeatherOverview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherOverview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: initLayout must run first because every later step uses the views it finds,
     * and reload comes last because it needs scrollView and toolbarScrollHandler.
     */
    private void init() {
        dpPixelUtil = new DpPixelUtil(getContext());
        windowUtil = new WindowUtil((Activity) getContext());

        initLayout();
        initDataLoadingManager();
        initToolbarScrollHandler();
        initScrollView();
        initCitySpinner();

        // add space below content of overview in large screen
        TabletSupportUtil.addSpaceForLargeScreenAfterLayouting(getContext(), scrollView);

        reload();
    }

    /**
     * A retry from the error view goes through reload, so a retried load follows exactly the same
     * path as the first one.
     */
    private void initDataLoadingManager() {
        int stationLinkColor = RadioStationManager.getInstance().getSelectedStationLinkColorResId();
        dataLoadingManager = new DataLoadingManager(getContext(), this, stationLinkColor, new ErrorView.OnErrorRetryListener() {
            @Override
            public void onRetry() {
                reload();
            }
        });
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_weather_overview;
    }

    private void initLayout() {
        contentContainer = (FrameLayout) findViewById(R.id.contentContainer);
        scrollContentContainer = (LinearLayout) findViewById(R.id.scrollContentContainer);
        iconContainer = (LinearLayout) findViewById(R.id.iconLayout);
        subtitle = (TextView) findViewById(R.id.weatherOverviewSubtitle);
        byline = (TextView) findViewById(R.id.weatherOverviewByline);
        regionText = (TextView) findViewById(R.id.weatherOverviewRegionText);
        scrollView = (ScrollDetectableNestedScrollView) findViewById(R.id.scrollView);
        // Kept hidden until onSuccess receives a non-null result and makes it visible.
        scrollView.setVisibility(View.INVISIBLE);
        citySpinner = (HsSpinner) findViewById(R.id.weatherCitySpinner);
    }

    private void initToolbarScrollHandler() {
        // Needs the RootActivity's toolbar container, so the cast fails for any other context.
        toolbarScrollHandler = new ToolbarScrollHandler(getContext(),
                ((RootActivity) getContext()).getToolbarContainer(), scrollView);
    }

    private void initScrollView() {
        // Content is offset by the toolbar height at the top and by the controls padding,
        // converted from dp to pixels, at the bottom.
        int toolbarHeightPx = windowUtil.getNavigationToolbarHeightInPx();
        int bottomPaddingPx = dpPixelUtil.dpToPx(ViewConstants.BOTTOM_PADDING_FOR_CONTROLS_DP);
        scrollContentContainer.setPadding(0, toolbarHeightPx, 0, bottomPaddingPx);
    }

    private void initCitySpinner() {
        final List<BottomSheetItem> masterValues = new ArrayList<>();
        // The list is backed by the values array, so sorting reorders it in place into
        // alphabetical order by city name before the spinner items are built.
        final List<City> cities = Arrays.asList(City.values());
        Collections.sort(cities, new Comparator<City>() {
            @Override
            public int compare(City city, City t1) {
                return city.getName().compareTo(t1.getName());
            }
        });

        for (City city : cities) {
            masterValues.add(new BottomSheetItem(city, city.getName()));
        }

        citySpinner.setMasterValues(masterValues);
        citySpinner.setBottomSheetTitle("Stadt auswählen..");
        citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void itemsSelected(List<MasterValue> selectedMasterValues) {
                // Only the first selected item is used; its identifier is the City placed in the
                // BottomSheetItem above.
                City selectedCity = (City) selectedMasterValues.get(0).getIdentifier();
                selectCity(selectedCity);
            }
        });
    }

    /**
     * Falls back to FRANKFURT when nothing is stored; the key string must match the one written in
     * savePreferenceCity.
     */
    private void selectPreferenceCity() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        City preferenceCity = City.FRANKFURT; // default value
        String preferenceCityKey = sharedPreferences.getString("weather.selectedCity.key", null);
        if (preferenceCityKey != null) {
            preferenceCity = WeatherUtil.getCityByKey(preferenceCityKey);
        }

        citySpinner.selectItem(preferenceCity);
    }

    private void savePreferenceCity(City city) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("weather.selectedCity.key", city.getKey());
        editor.apply();
    }

    /**
     * Stops silently when the city, its forecast or its region's report is missing; after that,
     * each text view is set only when its source is non-null, so otherwise it keeps its previous
     * text.
     */
    private void bindForecastText(City city) {
        if (city == null) return;

        Forecast forecast = getForecast(city.getKey());
        if (forecast == null) return;
        Report report = WeatherUtil.findReport(weather, forecast.getRegion());
        if (report == null) return;

        if (city.getRegion() != null && city.getRegion().getName() != null) {
            subtitle.setText("Wettervorhersage " + city.getRegion().getName());
        }

        if (report.getText() != null) {
            regionText.setText(report.getText() + "\n\nUnsere Redaktion bereitet die Wetterdaten für Sie speziell nach Regionen und Tageszeit auf.");
        }

        // The stored date string is parsed once with the input pattern and formatted twice, once
        // for the date part and once for the HH:mm time part of the byline.
        if (weather.getDate() != null) {
            String inputFormat = "yyyy-MM-dd HH:mm";
            String outputFormatDate = "dd.MM.yy";
            String outputFormatTime = "HH:mm";
            String formattedDate = DateUtil.formatString(weather.getDate(), inputFormat, outputFormatDate);
            String formattedTime = DateUtil.formatString(weather.getDate(), inputFormat, outputFormatTime);
            byline.setText("Aktualisiert am " + formattedDate + " um " + formattedTime);
        }
    }

    private void bindWeatherIcons(City city) {
        // A fresh four-day snippet replaces the old one on every call, so the later findViewById
        // lookups resolve to views inside this new snippet only.
        iconContainer.removeAllViews();
        iconContainer.addView(LayoutInflater.from(getContext()).inflate(R.layout.snippet_city_weather_four_days, null));
        LinearLayout contentContainerTodayAndTomorrow = (LinearLayout) findViewById(R.id.contentContainerTodayAndTomorrow);
        contentContainerTodayAndTomorrow.removeAllViews();

        Forecast forecast = getForecast(city.getKey());
        if (forecast == null) return;

        // Today and tomorrow each add a temperature line and a row of three icons; a missing day
        // adds nothing.
        Day todayDay = getDay(forecast, "today");
        addDayToView(todayDay, contentContainerTodayAndTomorrow);

        Day tomorrowDay = getDay(forecast, "tomorrow");
        addDayToView(tomorrowDay, contentContainerTodayAndTomorrow);

        Day trendDay = getDay(forecast, "trend");
        LinearLayout trendTemperatureLineContainer = (LinearLayout) findViewById(R.id.trendTemperatureLineContainer);
        trendTemperatureLineContainer.removeAllViews();
        // Trend entries show only their first icon and use the line-break layout for their
        // temperature line.
        if (trendDay != null) {
            trendTemperatureLineContainer.addView(createTemperatureLine(trendDay, true));
            ((WeatherIcon) findViewById(R.id.ivTrendIcon)).bindData(trendDay.getIcon().get(0));
        }

        Day extendedTrendDay = getDay(forecast, "extendedTrend");
        LinearLayout extendedTrendTemperatureLineContainer = (LinearLayout) findViewById(R.id.extendedTrendTemperatureLineContainer);
        extendedTrendTemperatureLineContainer.removeAllViews();
        if (extendedTrendDay != null) {
            extendedTrendTemperatureLineContainer.addView(createTemperatureLine(extendedTrendDay, true));
            ((WeatherIcon) findViewById(R.id.ivExtendedTrendIcon)).bindData(extendedTrendDay.getIcon().get(0));
        }
    }

    /**
     * Any of the three time-of-day icons can be null when the day has no icon with that time, and
     * is passed to bindData as null.
     */
    private void addDayToView(Day day, LinearLayout contentContainer) {
        if (day == null) return;
        contentContainer.addView(createTemperatureLine(day, false));

        View threeIconsLine = LayoutInflater.from(getContext()).inflate(R.layout.snippet_city_weather_three_icons_line, contentContainer, false);
        Icon morningIcon = getIcon(day, "morning");
        Icon middayIcon = getIcon(day, "midday");
        Icon eveningIcon = getIcon(day, "evening");

        ((WeatherIcon) threeIconsLine.findViewById(R.id.ivMorningIcon)).bindData(morningIcon);
        ((WeatherIcon) threeIconsLine.findViewById(R.id.ivMiddayIcon)).bindData(middayIcon);
        ((WeatherIcon) threeIconsLine.findViewById(R.id.ivEveningIcon)).bindData(eveningIcon);

        contentContainer.addView(threeIconsLine);
    }

    private View createTemperatureLine(Day day, boolean withLineBreak) {
        // When withLineBreak is true, this first inflated view is discarded and replaced by the
        // alternate layout.
        View temperatureLine = LayoutInflater.from(getContext()).inflate(R.layout.snippet_city_weather_temperature_line, null);

        if (withLineBreak) {
            temperatureLine = LayoutInflater.from(getContext()).inflate(R.layout.snippet_city_weather_temperature_line_with_line_break, null);
        }

        // Days of type today or tomorrow get fixed German labels; every other day shows its
        // display string in upper case.
        String dayString = day.getDisplayString().toUpperCase();
        if (day.getType().equals("today")) {
            dayString = "HEUTE";
        } else if (day.getType().equals("tomorrow")) {
            dayString = "MORGEN";
        }

        ((TextView) temperatureLine.findViewById(R.id.tvDayString)).setText(dayString);

        // High and low values are shown with a degree sign appended and no unit letter.
        Temperature temperature = day.getTemperature();
        ((TextView) temperatureLine.findViewById(R.id.tvTemperatureHigh)).setText(temperature.getHigh() + "°");
        ((TextView) temperatureLine.findViewById(R.id.tvTemperatureLow)).setText(temperature.getLow() + "°");
        return temperatureLine;
    }

    /**
     * Linear search matching a forecast id against the city key; returns null when no forecast
     * matches.
     */
    private Forecast getForecast(String cityId) {
        for (Forecast forecast : weather.getForecasts().getForecast()) {
            if (forecast.getId().equals(cityId)) {
                return forecast;
            }
        }
        return null;
    }

    /**
     * Returns the first day whose type equals dayName, or null, which callers treat as nothing to
     * show.
     */
    private Day getDay(Forecast forecast, String dayName) {
        for (Day day : forecast.getDay()) {
            if (day.getType().equals(dayName)) {
                return day;
            }
        }
        return null;
    }

    /**
     * Returns the first icon whose time equals iconName, or null when the day has none for that
     * time.
     */
    private Icon getIcon(Day day, String iconName) {
        for (Icon icon : day.getIcon()) {
            if (icon.getTime().equals(iconName)) {
                return icon;
            }
        }
        return null;
    }

    public City getSelectedCity() {
        return selectedCity;
    }

    private void selectCity(City city) {
        selectedCity = city;

        // A null city clears only the icons; the subtitle, region text and byline keep their
        // earlier content.
        if (city == null) {
            iconContainer.removeAllViews();
        } else {
            bindWeatherIcons(city);
            bindForecastText(city);
            // Saved after binding, so the next load preselects this city.
            savePreferenceCity(city);
        }
    }

    public void reload() {
        // The task runs asynchronously; scrolling to the top and showing the toolbar happen at
        // once, without waiting for the result.
        new LoadWeatherTask().execute();
        scrollView.scrollToTop();
        toolbarScrollHandler.showToolbar();
    }

    public DataLoadingManager getDataLoadingManager() {
        return dataLoadingManager;
    }

    @Override
    public FrameLayout getContentView() {
        return contentContainer;
    }

    @Override
    public Integer getContentTopPaddingPx() {
        // Converting zero dp always gives zero pixels, so the content gets no extra top padding
        // from here.
        return dpPixelUtil.dpToPx(0);
    }

    @Override
    public void jumpToTop() {
        scrollView.scrollToTop();
    }

    /**
     * Fetches weather in doInBackgroundImpl and hands the result to onSuccess; the manager
     * returned from getDataReloadableManager is the same one created in initDataLoadingManager.
     */
    private class LoadWeatherTask extends BaseAsyncTask<Void, Void, Weather> {

        @Override
        protected Weather doInBackgroundImpl(Void aVoid) throws Exception {
            return WeatherApi.getWeather(getContext());
        }

        @Override
        protected void onSuccess(final Weather weather) {
            // Assigned before selectPreferenceCity so that the binding triggered by the selection
            // reads the new data.
            WeatherOverview.this.weather = weather;
            if (weather != null) {
                selectPreferenceCity();
            }
            // The scroll view's visibility follows the result: visible for loaded data, hidden for
            // null.
            scrollView.setVisibility(weather != null ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        protected DataLoadingManager getDataReloadableManager() {
            return dataLoadingManager;
        }
    }

}
