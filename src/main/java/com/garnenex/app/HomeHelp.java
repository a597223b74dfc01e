package com.garnenex.app;

/**
 * Help entry of the About screen: the app's tutorial pages, shown by TutorialApp's pager.
 */
public class HomeHelp extends TutorialApp {
}
