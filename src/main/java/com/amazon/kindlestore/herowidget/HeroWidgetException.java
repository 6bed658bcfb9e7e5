/*
 * Checked exception for hero widget campaign fetches; the no-argument and wrapping constructors
 * share one fixed failure message, while the string constructor replaces it.
 */
package com.amazon.kindlestore.herowidget;

/**
 * Custom Exception class for HeroWidgetFetch Requests
 *
 */
public class HeroWidgetException extends Exception {

    private static final String FAILURE_MSG = "Hero widget data fetch failed!";

    public HeroWidgetException() {
        super( FAILURE_MSG );
    }

    public HeroWidgetException( Exception e ) {
        super( FAILURE_MSG, e );
    }

    public HeroWidgetException( String errorMessage ) {
        super( errorMessage );
    }
}
