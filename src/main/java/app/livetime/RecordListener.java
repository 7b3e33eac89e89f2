/*
 * Callback that receives the list of time records on each report.
 */
package app.livetime;

import java.util.List;

public interface RecordListener {
    void onRecords(List<LiveTimeRecord> records);
}
