/*
 * Holds the fixed display settings for one of two planet-approach events, chosen by the
 * constructor's index. These are the event time, a separation limit, the view size, title and
 * description text, a marker size, the two body indices and two hour windows. Index 1 selects the
 * Mars and Mercury event, and any other value selects the Mars and Venus event.
 */
package jp.co.norvirel.MarsBook;

import java.util.Calendar;

public class ConjunctionEvent {
    public int eventIndex;
    public float separationLimit;
    public Calendar eventTime;
    public float viewWidth;
    public float viewHeight;
    public String title;
    public String description;
    public float planetSize;
    public int planetAId;
    public int planetBId;
    /**
     * pairCount sizes both window arrays, so each array holds two entries.
     */
    public final int pairCount = 2;
    public int[] windowStartHours = new int[pairCount];
    public int[] windowEndHours   = new int[pairCount];

    public ConjunctionEvent(final int index) {
        eventTime = Calendar.getInstance();
        if (index == 1) {
            eventIndex = 1; // 火星・水星
            separationLimit = 100.0f;
            // Calendar months are zero-based, hence 9 - 1 for September; set leaves the
            // milliseconds that getInstance filled in unchanged.
            eventTime.set(2017, 9 - 1, 17, 5, 0, 0);
            viewWidth = 800.0f;
            viewHeight = 500.0f;
            title = "火星・水星 接近";
            description = "2017年9月17日の明け方に、火星と水星が接近します。 >";
            planetSize = 40.0f;
            planetAId = Ephemeris.Body.MARS.index();
            planetBId = Ephemeris.Body.MERCURY.index();
        } else {
            // Any index other than 1 ends up here, including 0 and negative values.
            eventIndex = 2;
            separationLimit = 30.0f;
            eventTime.set(2017, 10 - 1, 6, 5, 0, 0);
            viewWidth = 800.0f;
            viewHeight = 300.0f;
            title = "火星・金星 接近";
            description = "2017年10月6日の明け方に、火星と金星が接近します。 >";
            planetSize = 25.0f;
            planetAId = Ephemeris.Body.MARS.index();
            planetBId = Ephemeris.Body.VENUS.index();
        }

        // Both windows run from 5 to 9 whichever event was chosen.
        windowStartHours[0] = 5;
        windowEndHours[0]   = 9;
        windowStartHours[1] = 5;
        windowEndHours[1]   = 9;
    }
}
