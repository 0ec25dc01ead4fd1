/*
 * Download state of a subtitle's SRT and VTT files, with the local path of each once known.
 */
package tv.vhx.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "OfflineSubtitle")
public class VHXOfflineSubtitle extends BaseModel {
    @Column(name = "srtPath")
    public String srtPath;
    @Column(name = "srtDownloadId")
    public long srtDownloadId;
    @Column(name = "vttPath")
    public String vttPath;
    @Column(name = "vttDownloadId")
    public long vttDownloadId;
    @Column(name = "completed")
    private boolean completed;

    @Override
    public void store() {
        // Saved only once a download was started; completed needs a path for each format with a
        // download id, so srtDownloadId 5 with no srtPath and no VTT download stays incomplete.
        if ( srtDownloadId != 0 || vttDownloadId != 0 ) {
            boolean completedSRT = srtPath != null || srtDownloadId == 0;
            boolean completedVTT = vttPath != null || vttDownloadId == 0;

            completed = completedSRT && completedVTT;

            super.store();
        }
    }
}
