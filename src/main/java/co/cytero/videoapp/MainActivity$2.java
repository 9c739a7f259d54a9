/*
 * Builds static lookup tables, one per enum used by switches in MainActivity, that turn an enum
 * constant's ordinal into a small fixed case number starting at 1. A switch reads the table at the
 * value's ordinal and branches on that number, so the case numbers do not depend on the enum's
 * declaration order. All tables are allocated and filled once, in the static initializer, when the
 * class is first loaded.
 */
package co.cytero.videoapp;

import co.cytero.common.data.ExceptionType;
import co.cytero.videoapp.ads.AdsState;
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState;
import co.cytero.videoapp.ui.viewmodel.search.SearchRepository;
import co.cytero.videoapp.ui.viewmodel.search.SearchState;

// Ordinal lookup tables for the enum switches in MainActivity.
class MainActivity$2 {
    /**
     * Sized from values().length so every ordinal of SelectedItem.Type has a slot; a slot for a
     * constant not listed below stays 0, which matches no case number.
     */
    static final int[] $SwitchMap$co$cytero$videoapp$ui$viewmodel$movieinfo$SelectedItem$Type = new int[SelectedItem.Type.values().length];
    /**
     * The remaining tables are declared here but allocated in the static block, each just before
     * its entries are filled.
     */
    static final int[] $SwitchMap$co$cytero$videoapp$ads$AdsState;
    static final int[] $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchRepository$FeatureState;
    static final int[] $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchState$FilterType;
    static final int[] $SwitchMap$co$cytero$common$data$ExceptionType;
    static final int[] $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState;
    static final int[] $SwitchMap$co$cytero$videoapp$MainActivity$ShowOnResume;

    static {
        // Each assignment sits in its own try, so a constant missing from the enum at run time
        // raises NoSuchFieldError for that one entry only; its slot is left at 0 and the other
        // entries are still filled.
        try {
            // Example: if None has ordinal 0, slot 0 becomes 1, and a switch on None goes to case
            // 1.
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$movieinfo$SelectedItem$Type[SelectedItem.Type.None.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$movieinfo$SelectedItem$Type[SelectedItem.Type.Movie.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$movieinfo$SelectedItem$Type[SelectedItem.Type.Episode.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$movieinfo$SelectedItem$Type[SelectedItem.Type.Extra.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // AdsState gets seven case numbers, 1 to 7 in the order listed here, not in ordinal order.
        $SwitchMap$co$cytero$videoapp$ads$AdsState = new int[AdsState.values().length];
        try {
            $SwitchMap$co$cytero$videoapp$ads$AdsState[AdsState.LOADING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ads$AdsState[AdsState.LOADED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ads$AdsState[AdsState.CONTENT_PAUSE_REQUESTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ads$AdsState[AdsState.CONTENT_RESUME_REQUESTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ads$AdsState[AdsState.FORCE_STOPPED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ads$AdsState[AdsState.FINISHED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ads$AdsState[AdsState.CONTENT_AND_ADS_COMPLETED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Three FeatureState cases are numbered: WAITING_ACTIVE 1, ACTIVE 2, IDLE 3.
        $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchRepository$FeatureState = new int[SearchRepository.FeatureState.values().length];
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchRepository$FeatureState[SearchRepository.FeatureState.WAITING_ACTIVE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchRepository$FeatureState[SearchRepository.FeatureState.ACTIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchRepository$FeatureState[SearchRepository.FeatureState.IDLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Four filter types are numbered from 1, MOVIES through SCENES.
        $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchState$FilterType = new int[SearchState.FilterType.values().length];
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchState$FilterType[SearchState.FilterType.MOVIES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchState$FilterType[SearchState.FilterType.SERIES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchState$FilterType[SearchState.FilterType.VIDEOS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$search$SearchState$FilterType[SearchState.FilterType.SCENES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Only LOGIN_REQUIRED and PRIVATE get case numbers; any other ExceptionType keeps 0 and so
        // reaches the switch's default branch, if it has one.
        $SwitchMap$co$cytero$common$data$ExceptionType = new int[ExceptionType.values().length];
        try {
            $SwitchMap$co$cytero$common$data$ExceptionType[ExceptionType.LOGIN_REQUIRED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$common$data$ExceptionType[ExceptionType.PRIVATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Fourteen navigation states are numbered 1 to 14; a NavigationState constant with no
        // entry here keeps slot 0.
        $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState = new int[NavigationState.values().length];
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.CHANNEL_DETAILS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.SUBSCRIBE_SCREEN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.OTHER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.PROFILE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.ADS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.LEFT_MENU.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.CONTENT_MENU.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.EPG_PORTRAIT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.EPG_LANDSCAPE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.SEARCH_QUERY.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.VIDEOS.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.INFO.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.LIVE_EVENT_INACTIVE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$co$cytero$videoapp$ui$viewmodel$navigation$NavigationState[NavigationState.MOVIE_INFO.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        // ShowOnResume has one mapped constant, ProfileAfterSignUp, as case 1.
        $SwitchMap$co$cytero$videoapp$MainActivity$ShowOnResume = new int[MainActivity.ShowOnResume.values().length];
        try {
            $SwitchMap$co$cytero$videoapp$MainActivity$ShowOnResume[MainActivity.ShowOnResume.ProfileAfterSignUp.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
