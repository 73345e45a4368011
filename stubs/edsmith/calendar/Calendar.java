// Stand-in for the edsmith calendar library (outside code that no registry serves), written from
// this project's callers: reads the device calendar's events through CalendarContract.
package edsmith.calendar;

import android.database.Cursor;
import android.provider.CalendarContract.Events;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class Calendar {
    private static final String[] COLUMNS = {Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND,
            Events.EVENT_LOCATION, Events.ALL_DAY, Events._ID};
    private BA ba;

    public void Initialize(BA ba) {
        this.ba = ba;
    }

    /**
     * The events of the calendar whose description holds the keyword and that start in [start, end),
     * seven entries per event: title, description, start, end, location, all-day, event id.
     */
    public List ListofEventsWithDescKeywordBetweenDates(int calendarId, String keyword, long start, long end) {
        List events = new List();
        events.Initialize();
        Cursor c = ba.context.getContentResolver().query(Events.CONTENT_URI, COLUMNS,
                Events.CALENDAR_ID + " = ? AND " + Events.DESCRIPTION + " LIKE ? AND " + Events.DTSTART + " >= ? AND "
                        + Events.DTSTART + " < ?",
                new String[]{String.valueOf(calendarId), "%" + keyword + "%", String.valueOf(start), String.valueOf(end)},
                Events.DTSTART);
        while (c.moveToNext()) {
            events.Add(c.getString(0));
            events.Add(c.getString(1));
            events.Add(c.getLong(2));
            events.Add(c.getLong(3));
            events.Add(c.getString(4));
            events.Add(c.getInt(5) == 1);
            events.Add(c.getLong(6));
        }
        c.close();
        return events;
    }
}
