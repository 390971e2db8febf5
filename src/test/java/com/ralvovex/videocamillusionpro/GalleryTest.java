/*
 * Exercises the movie list from MoviesSelectorActivity: files written into the movie folder are
 * listed newest first with size and thumbnail, then played, renamed, shared and deleted through
 * each row's buttons and dialogs. Thumbnails are cached under .thumb with a name hashed from the
 * movie's name and byte length, so renaming or deleting a movie must also move or remove its
 * thumbnail. A second test checks the hashing and the content provider's row handling directly.
 */
package com.ralvovex.videocamillusionpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvovex.camera2.MediaUtils;
import com.ralvovex.provider.CustomContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private ListView list;

	/**
	 * Only rows currently laid out as children are searched, and null means no visible row has
	 * that name. The looper is idled first so list updates posted by earlier actions are applied.
	 */
	private View row(String name) {
		Host.idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.textFileName)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static File thumb(File movie) {
		return new File(Movies.dir(), ".thumb/" + MediaUtils.md5(movie.getName() + movie.length()));
	}

	private static Dialog answer(View row, int button) {
		row.findViewById(button).performClick();
		// The row button is expected to open a dialog, and the newest dialog is returned for the
		// caller to answer.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void galleryListsPlaysRenamesSharesAndDeletesMovies() throws Exception {
		File older = Movies.movie("older.mov", 3, 40, 2, 200);
		File newer = Movies.movie("newer.mov", 3, 40, 2, 40);
		File junk = new File(Movies.dir(), "junk.mov");
		// junk.mov is 3000 zero bytes. notes.txt is not a .mov, so only three rows appear.
		Files.write(junk.toPath(), new byte[3000]);
		Files.write(new File(Movies.dir(), "notes.txt").toPath(), new byte[10]);
		// The modification times fix the order: newer, then older, then junk.
		junk.setLastModified(1000000);
		older.setLastModified(2000000);
		newer.setLastModified(3000000);
		VideoillusionActivity camera = Movies.start();
		camera.findViewById(R.id.galleryButton).performClick();
		MoviesSelectorActivity gallery = Robolectric.buildActivity(MoviesSelectorActivity.class,
				shadowOf(camera).getNextStartedActivity()).setup().visible().get();
		list = gallery.getListView();

		// newest first, with size and a thumbnail of frame 0 kept in .thumb under md5(name + size)
		assertEquals(3, list.getCount());
		assertEquals(list.getChildAt(0), row("newer.mov"));
		assertEquals(list.getChildAt(2), row("junk.mov"));
		// 3000 / 1024 = 2.93, shown with one decimal as "2.9 KB".
		assertEquals("2.9 KB", ((TextView) row("junk.mov").findViewById(R.id.textFileSize)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) row("newer.mov").findViewById(R.id.selector_thumb)).getDrawable()).getBitmap();
		assertTrue(shown.sameAs(BitmapFactory.decodeFile(thumb(newer).getPath())));
		// The tolerance of 4 allows for compression of the stored thumbnail.
		assertEquals(40, Color.green(shown.getPixel(2, 2)), 4);
		// A file that cannot be decoded shows the thumb_error image, yet a thumbnail file is still
		// written for it.
		Bitmap error = BitmapFactory.decodeResource(gallery.getResources(), R.drawable.thumb_error);
		Bitmap junkThumb = ((BitmapDrawable) ((ImageView) row("junk.mov").findViewById(R.id.selector_thumb)).getDrawable()).getBitmap();
		assertEquals(error.getWidth(), junkThumb.getWidth());
		assertEquals(Color.green(error.getPixel(5, 5)), Color.green(junkThumb.getPixel(5, 5)), 4);
		assertTrue(thumb(junk).exists());

		// a damaged file is not played; a movie opens the player
		row("junk.mov").performClick();
		// Clicking a damaged file shows a toast and starts nothing.
		assertEquals(gallery.getString(R.string.selector_error_file_damaged), Movies.toast());
		assertNull(shadowOf(gallery).getNextStartedActivity());
		row("newer.mov").performClick();
		Intent play = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(newer.getPath(), play.getStringExtra("uri"));

		// rename asks for the name without .mov and refuses one that exists
		Dialog rename = answer(row("newer.mov"), R.id.selector_rename);
		EditText name = rename.findViewById(R.id.rename_edittext);
		assertEquals("newer", name.getText().toString());
		name.setText("older");
		rename.findViewById(R.id.rename_ok).performClick();
		Host.idle();
		assertEquals(gallery.getString(R.string.selector_error_rename_exist), Movies.toast());
		assertTrue(newer.exists());
		File oldThumb = thumb(newer);
		// A successful rename moves the file, deletes the old thumbnail and makes one under the
		// new name's hash.
		rename = answer(row("newer.mov"), R.id.selector_rename);
		((EditText) rename.findViewById(R.id.rename_edittext)).setText("trip");
		rename.findViewById(R.id.rename_ok).performClick();
		Host.idle();
		File trip = new File(Movies.dir(), "trip.mov");
		assertTrue(trip.exists() && !newer.exists() && !oldThumb.exists());
		assertTrue(row("trip.mov") != null && thumb(trip).exists());

		// share sends a content URI of the provider that opens the movie
		row("trip.mov").findViewById(R.id.selector_upload).performClick();
		// Share starts a chooser that wraps the ACTION_SEND intent under EXTRA_INTENT.
		Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals(CustomContentProvider.CONTENT_URI.getAuthority(), uri.getAuthority());
		// Reading the content URI returns exactly the movie's bytes.
		try (InputStream in = gallery.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(Files.readAllBytes(trip.toPath()), in.readAllBytes());
		}

		// delete asks, then removes the file, its thumbnail and its provider entry
		File tripThumb = thumb(trip);
		Dialog delete = answer(row("trip.mov"), R.id.selector_waste);
		assertEquals("trip.mov\n" + gallery.getString(R.string.selector_delete_summary),
				((TextView) delete.findViewById(R.id.delete_summary)).getText().toString());
		delete.findViewById(R.id.delete_ok).performClick();
		Host.idle();
		assertFalse(trip.exists() || tripThumb.exists());
		assertNull(row("trip.mov"));
		assertEquals(2, list.getCount());
		// After the delete the provider holds no rows.
		try (Cursor c = gallery.getContentResolver().query(CustomContentProvider.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}

	/** Thumb names keep every hex digit; the provider deletes the row its id names and binds selection arguments. */
	@Test
	public void thumbNamesAndProviderRows() {
		assertEquals("1a4d00352cacc528ef2eea030f7688fd", MediaUtils.md5("trip.mov2048"));
		Context app = RuntimeEnvironment.getApplication();
		// insertVideoEntry returns the URI of its own row, so deleting through that URI removes
		// exactly one row.
		Uri first = MediaUtils.insertVideoEntry(app, Movies.dir() + "/a.mov", "a.mov");
		MediaUtils.insertVideoEntry(app, Movies.dir() + "/b.mov", "b.mov");
		assertEquals(1, app.getContentResolver().delete(first, null, null));
		// The selection argument is bound to the ? placeholder and finds the one remaining row,
		// b.mov.
		try (Cursor c = app.getContentResolver().query(CustomContentProvider.CONTENT_URI, null, "_display_name=?", new String[] { "b.mov" }, null)) {
			assertEquals(1, c.getCount());
		}
	}
}
