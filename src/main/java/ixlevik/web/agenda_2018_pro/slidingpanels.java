package ixlevik.web.agenda_2018_pro;

// A module of the app that the widgets hold only as a field type.
public class slidingpanels {
}
