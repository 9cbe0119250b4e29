/*
 * Tests adding and editing a patient follow-up with its photo grid. The first test opens the list
 * for patient 20003 and starts the add screen from it. It answers the photo picker with a PNG
 * written to app storage, saves, and checks that the refreshed list shows the new record first
 * with the image as the same Base64 text. The second answers the picker with a missing path and
 * expects the error image. The third edits a seeded record without images and checks the stored
 * row keeps an empty file list.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.PatienterHisBean;
import com.albelio.assistant.ui.adapter.PatienterHisListAdapter;
import com.google.gson.JsonObject;
import com.lidong.photopicker.PhotoPickerActivity;
import com.albelio.assistant.ClinicTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StoreRows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PatienterHisDetailActivityTest extends ClinicTestCase {

	/** A 2x2 PNG. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGNgYGBgYPj/HwAE/gH+1HGjCwAAAABJRU5ErkJggg==";

	@Test
	public void followUpWithImageSavedThenListedWithTheSameImage() throws IOException {
		signIn("10001", "111111");
		PatienterHisListActivity list = Robolectric.buildActivity(PatienterHisListActivity.class,
				new Intent(app, PatienterHisListActivity.class).putExtra("mPatienterId", "20003")).setup().get();
		PatienterHisListAdapter rows = (PatienterHisListAdapter) ((RecyclerView) list.findViewById(R.id.rv_content)).getAdapter();
		// One seeded row for 20003, so the saved record must bring the count to two.
		idleUntil("seeded follow-up of 20003", () -> rows.getData().size() == 1);

		list.findViewById(R.id.common_OK).performClick();
		Intent add = waitForStarted(list, PatienterHisDetailActivity.class);
		PatienterHisDetailActivity detail = Robolectric.buildActivity(PatienterHisDetailActivity.class, add).setup().get();
		GridView grid = detail.findViewById(R.id.gridView);
		// While nothing is picked, position 0 is the add tile; after a pick the photo takes
		// position 0 and the add tile moves after it.
		grid.performItemClick(null, 0, 0); // the add tile
		Intent pick = waitForStarted(detail, PhotoPickerActivity.class);
		File photo = new File(app.getFilesDir(), "photo.png");
		// The saved record carries this file's bytes as Base64, so the file must hold exactly the
		// decoded bytes before the pick result is delivered.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(Base64.decode(PNG, Base64.DEFAULT));
		}
		ArrayList<String> picked = new ArrayList<>();
		picked.add(photo.getAbsolutePath());
		// The picker's answer goes straight to the detail screen for the captured request Intent,
		// with the chosen paths under select_result.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		assertEquals(2, grid.getAdapter().getCount()); // the photo, then the add tile

		((EditText) detail.findViewById(R.id.et_context)).setText("术后复查，附片");
		detail.getCustomeTitleBar().getRightDoneButton().performClick();
		// The detail screen finishes itself once the save succeeds, so isFinishing marks the end
		// of the save round trip.
		idleUntil("saved", detail::isFinishing);

		// The result code is CANCELED, yet the list still reloads, so it refreshes on any return
		// from the add screen.
		shadowOf(list).receiveResult(add, Activity.RESULT_CANCELED, null);
		idleUntil("listed", () -> rows.getData().size() == 2);
		// Index 0 is the newest record, which is the one just saved.
		PatienterHisBean saved = rows.getData().get(0);
		assertEquals("术后复查，附片", saved.getRecordsContent());
		// Equality with the decoded source proves the stored image bytes match the file unchanged,
		// and the size check rules out extra entries.
		assertEquals(PNG, saved.getFiles().get(0));
		assertEquals(1, saved.getFiles().size());
	}

	@Test
	public void aPickedPhotoGoneBeforeItIsDrawnShowsTheErrorImage() {
		signIn("10001", "111111");
		PatienterHisDetailActivity detail = Robolectric.buildActivity(PatienterHisDetailActivity.class,
				new Intent(app, PatienterHisDetailActivity.class).putExtra(PatienterHisDetailActivity.PARA_ID, "20003")).setup().get();
		GridView grid = detail.findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0); // the add tile
		Intent pick = waitForStarted(detail, PhotoPickerActivity.class);
		ArrayList<String> picked = new ArrayList<>();
		picked.add("/sdcard/DCIM/IMG_12.jpg"); // deleted meanwhile
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		// getView is called directly to get cell 0 without waiting for the grid's layout pass.
		ImageView cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView);
		assertEquals(R.mipmap.default_error, shadowOf(cell.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void editedFollowUpWithoutImagesKeepsNone() {
		signIn("10001", "111111");
		PatienterHisListActivity list = Robolectric.buildActivity(PatienterHisListActivity.class,
				new Intent(app, PatienterHisListActivity.class).putExtra("mPatienterId", "20003")).setup().get();
		RecyclerView rows = list.findViewById(R.id.rv_content);
		// The wait is on a bound holder rather than a data size, because that row is clicked next.
		idleUntil("seeded follow-up 3 of 20003, no images", () -> rows.findViewHolderForAdapterPosition(0) != null);
		rows.findViewHolderForAdapterPosition(0).itemView.performClick();
		PatienterHisDetailActivity detail = Robolectric.buildActivity(PatienterHisDetailActivity.class,
				waitForStarted(list, PatienterHisDetailActivity.class)).setup().get();
		((EditText) detail.findViewById(R.id.et_context)).setText("支架术后一月复查，恢复良好。");
		detail.getCustomeTitleBar().getRightDoneButton().performClick();
		idleUntil("saved", detail::isFinishing);
		JsonObject saved = StoreRows.row("followups", "id", "3");
		assertEquals("支架术后一月复查，恢复良好。", saved.get("recordsContent").getAsString());
		// An edit with no images stores an empty files array, neither keeping nor adding any.
		assertEquals(0, saved.getAsJsonArray("files").size());
	}
}
