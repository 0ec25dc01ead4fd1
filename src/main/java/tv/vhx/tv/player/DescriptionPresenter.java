/*
 * Binds a VHXVideo into a leanback details description. The title is the video's name, and the
 * subtitle joins the video's formatted duration with its creation date written as an English
 * ordinal, such as "March 21st, 2015".
 */
package tv.vhx.tv.player;

import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tv.vhx.model.VHXVideo;

class DescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    private static final String TAG = DescriptionPresenter.class.getSimpleName();

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object itemData) {
        // itemData must be a VHXVideo; any other type throws ClassCastException here.
        final VHXVideo vhxVideo = (VHXVideo) itemData;

        viewHolder.getTitle().setText(vhxVideo.name);

        String formattedDate  = getFormattedDate(vhxVideo.createdAt);
        String formattedTime = vhxVideo.getFormattedDuration();
        // When the duration formats as "0m" the subtitle is the date alone; otherwise it is the
        // duration, a spaced bullet and the date.
        String subtitle = "0m".equals(formattedTime) ? formattedDate : formattedTime + "  •  " + formattedDate;

        viewHolder.getSubtitle().setText(subtitle);
    }

    private static String getFormattedDate(Date createdAt) {
        String formattedDate;

        Calendar dateForDay = Calendar.getInstance();
        dateForDay.setTime(createdAt);
        int day = dateForDay.get(Calendar.DATE);
        // Picks the ordinal suffix from the day of month in the default time zone: 1, 21 and 31
        // take "st", 2 and 22 take "nd", 3 and 23 take "rd", and every other day, including 11 to
        // 13, takes "th". Locale.US keeps month names in English.
        switch (day) {
            case 1:
            case 21:
            case 31:
                formattedDate = new SimpleDateFormat("MMMM d'st', yyyy", Locale.US).format(createdAt);
                break;

            case 2:
            case 22:
                formattedDate = new SimpleDateFormat("MMMM d'nd', yyyy", Locale.US).format(createdAt);
                break;

            case 3:
            case 23:
                formattedDate = new SimpleDateFormat("MMMM d'rd', yyyy", Locale.US).format(createdAt);
                break;

            default:
                formattedDate = new SimpleDateFormat("MMMM d'th', yyyy", Locale.US).format(createdAt);
                break;
        }
        return formattedDate;
    }
}
