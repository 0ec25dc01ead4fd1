package tv.vhx.tv.presenter;

import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;

/**
 * Title, subtitle and description of the overview row on both TV details screens. The description
 * goes into leanback's body view (lb_details_description_body), which the fragments read back to
 * decide on "Read More".
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        final VHXListItem listItem = (VHXListItem) item;

        viewHolder.getTitle().setText(listItem.name);
        // Descriptions may be HTML (collections' are), shown as plain text; line breaks are kept.
        viewHolder.getBody().setText(listItem.description == null ? null
                : Html.fromHtml(listItem.description.trim().replace("\n", "<br>")).toString().trim());

        // Videos read like the player's description, e.g. "1h 02m  •  March 3rd, 2016"; a "0m"
        // duration or a missing date is left out. Collections show their count, e.g. "3 Seasons".
        if (item instanceof VHXVideo) {
            final VHXVideo video = (VHXVideo) item;
            String formattedTime = video.getFormattedDuration();
            String subtitle = "0m".equals(formattedTime) ? "" : formattedTime;
            if (video.createdAt != null) {
                String formattedDate = getFormattedDate(video.createdAt);
                subtitle = subtitle.isEmpty() ? formattedDate : subtitle + "  •  " + formattedDate;
            }
            viewHolder.getSubtitle().setText(subtitle);
        } else if (item instanceof VHXCollection) {
            viewHolder.getSubtitle().setText(((VHXCollection) item).getFormattedCount());
        }
    }

    /**
     * "March 3rd, 2016": English month and ordinal suffix, in the default time zone.
     */
    private static String getFormattedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DATE);
        String suffix = (day == 1 || day == 21 || day == 31) ? "st"
                : (day == 2 || day == 22) ? "nd"
                : (day == 3 || day == 23) ? "rd" : "th";
        return new SimpleDateFormat("MMMM d'" + suffix + "', yyyy", Locale.US).format(date);
    }
}
