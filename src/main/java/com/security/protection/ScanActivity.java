/*
 * Runs a file scan as soon as the screen is created and shows its progress and outcome in three
 * text views. An anonymous ScanFilesTask subclass does the work, and its callbacks write to the
 * views that onCreate looked up before the task starts. The two ORIGIN constants are values for
 * the EXTRA_ORIGIN intent extra.
 */
package com.security.protection;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.security.protection.av.services.ScanFilesTask;
import com.security.protection.metrics.MetricsUtility;

import java.io.File;

/** Scans the external storage's files on opening and shows the progress and the threats found. */
public class ScanActivity extends Activity {
	/**
	 * Intent extra key for where the scan was opened from; the reminder notification's intent
	 * carries ORIGIN_SCAN_NOTIF under it, as ReminderTest checks.
	 */
	public static final String EXTRA_ORIGIN = "EXTRA_ORIGIN";
	public static final int ORIGIN_APP_INSTALLED_NOTIF = 1;
	public static final int ORIGIN_SCAN_NOTIF = 2;

	private TextView tv_file, tv_count, tv_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MetricsUtility.onCreateMetrics(this);

		setContentView(R.layout.activity_scan);

		tv_file = findViewById(R.id.tv_scan_file);
		tv_count = findViewById(R.id.tv_scan_count);
		tv_result = findViewById(R.id.tv_scan_result);

		new ScanFilesTask(this) {
			@Override
			protected void onProgressUpdate(ScanFProgress... values) {
				// Only the first progress value is read, so every progress update must carry at
				// least one value.
				tv_file.setText(getString(R.string.scan_file, values[0].fileName));
				tv_count.setText(getString(R.string.scan_count, values[0].filesCount,
						values[0].threatsFound));
			}

			@Override
			protected void onPostExecute(Result result) {
				// On failure only the task's message is shown, with no counts, for example
				// "External storage not available" when storage is removed.
				if (!result.success) {
					tv_result.setText(result.message);
					return;
				}
				// Total file count and number of hits, then one line per flagged file; three files
				// with one hit gives the summary, then a newline and that file's path.
				StringBuilder text = new StringBuilder(getString(R.string.scan_result,
						result.filesCount, result.files.size()));
				for (File file : result.files) {
					text.append('\n').append(file);
				}
				tv_result.setText(text);
			}
		}.execute();
	}
}
