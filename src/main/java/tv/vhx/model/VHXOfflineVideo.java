/*
 * Row describing a downloaded video: local path, download id, display titles, links, quality,
 * format and progress fields. It adds no logic, so BaseModel.store() saves it as set, replacing
 * any row with the same vhxId.
 */
package tv.vhx.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "OfflineVideo")
public class VHXOfflineVideo extends BaseModel {
    @Column(name = "path")
    public String path;
    @Column(name = "downloadId")
    public long downloadId;
    @Column(name = "videoTitle")
    public String videoTitle;
    @Column(name = "packageTitle")
    public String packageTitle;
    @Column(name = "shareUrl")
    public String shareUrl;
    @Column(name = "hmURI")
    public String hmURI;
    @Column(name = "thumbnailUrl")
    public String thumbnailUrl;
    @Column(name = "quality")
    public String quality;
    @Column(name = "format")
    public String format;
    @Column(name = "duration")
    public String duration;
    @Column(name = "color")
    public int color;
    @Column(name = "completed")
    public boolean completed;
    @Column(name = "downloadOrder")
    public int downloadOrder;
    @Column(name = "totalBytes")
    public long totalBytes;
}
