/*
 * Pairs one Show instance with its ShowDescription and converts the two into a VhsItem for
 * display. The id, names and date come from the Show. The text, properties, video links and
 * pictures come from the description. parsePropertiesFromDescription reads the first HTML table in
 * additional_information with Jsoup and turns each row's first two cells into a name and title
 * property.
 */
package com.synelin.vhsapp.api.model;

import android.text.Html;

import com.synelin.proximity.models.object.ObjectImageItem;
import com.synelin.proximity.models.object.ObjectPropertiesItem;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ShowData2 {

    public Show show;
    public ShowDescription description;

    public ShowData2(Show show, ShowDescription desc) {
        this.show = show;
        this.description = desc;
    }

    /**
     * Returns null, not an empty list, when no row qualifies or parsing fails; a row is kept only
     * when both its first two cells have non-blank text.
     */
    public ArrayList<ObjectPropertiesItem> parsePropertiesFromDescription() {
        Document doc = null;

        ArrayList<ObjectPropertiesItem> ret = null;
        try {
            doc = Jsoup.parse(description.additional_information);
            // Only the first table is read; with no table, get(0) throws and the outer catch
            // returns what was collected so far, which is still null.
            Elements table_data = doc.select("table").get(0).select("tbody tr");
            for (Element table_row : table_data) {
                Elements table_cells = table_row.select("td");

                // A row with fewer than two cells throws inside this inner try, so that row is
                // skipped and later rows are still read.
                try {
                    ObjectPropertiesItem obj = new ObjectPropertiesItem();
                    // Non-breaking spaces become ordinary spaces because String.trim does not
                    // remove them, which lets the blank checks below catch cells that only look
                    // empty.
                    obj.name = table_cells.get(0).text().replaceAll("\u00A0", " ");
                    obj.title = table_cells.get(1).text().replaceAll("\u00A0", " ");

                    if (obj.name != null && !obj.name.trim().isEmpty()) {
                        if (obj.title != null && !obj.title.trim().isEmpty()) {
                            if (ret == null)
                                ret = new ArrayList<>();
                            ret.add(obj);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public VhsItem toBaseItem(String keyphrase, String vhs_type) {
        VhsItem ret = new VhsItem();

        ret.id = show.jetticket_id;
        ret.type = "custom";

        ret.title = show.name1;
        ret.subtitle = show.name4;
        ret.vhs_type = vhs_type;
        ret.properties = parsePropertiesFromDescription();

        // Without a Show type, map_floor falls back to the literal event_location.
        ret.map_floor = (show.type != null) ? show.type.name : "event_location";

        if (description.video != null) {
            for (String key : description.video.keySet()) {
                String id = description.video.get(key);
                // videos is created as soon as any video key exists, even if none is youtube, and
                // only youtube ids become embed URLs.
                if (ret.videos == null)
                    ret.videos = new ArrayList<>();
                if ("youtube".equals(key)) {
                    ret.videos.add("http://www.youtube.com/embed/" + id + "?autoplay=1&amp;rel=0&amp;showinfo=0");
                }
            }
        }

        if (description.body != null) {
            ret.description = Html.fromHtml(description.body).toString();
        }

        if (show.date != null) {
            // "2017-09-12 19:30:00" splits on the space, so date_start gets the whole string and
            // time gets "19:30:00"; with no space, time stays unset.
            String[] split = show.date.date.split(" ");

            if (split.length > 0) {
                ret.date_start = show.date.date;

                if (split.length == 2) {
                    String time = split[1];
                    ret.time = time;
                }
            }
        }

        // images stays unset when image_additional is null, but becomes an empty list when that
        // list is empty.
        if (description.image_additional != null) {
            ret.images = new ArrayList<>();
            for (ImageType imageType : description.image_additional) {
                ObjectImageItem img = new ObjectImageItem();
                img.thumb = imageType.uri;
                img.medium = imageType.uri;
                img.large = imageType.uri;
                ret.images.add(img);
            }
        }

        return ret;
    }
}
