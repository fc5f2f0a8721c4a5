/*
 * Drives the app's photo screens through Robolectric against the local site server that
 * SiteTestCase reloads before each test: picking an image, uploading it with a caption and tags,
 * browsing albums in a swipeable viewer, deleting, sharing and editing tags. A fake gallery
 * ContentProvider answers every query with one temporary PNG, and pickImage returns its content
 * URI as the result of the app's pick intent. The static upload helper posts photos straight over
 * HTTP, so viewer tests start from known album contents. albumPhotos then reads the album back
 * through ask to check what the server stored. Tests that call stopSite check that each network
 * step shows the connection message and leaves the photos as they were.
 */
package com.elvalix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhotoTest extends SiteTestCase {

	/** The gallery app's part: answers the app's MediaStore query for the picked image with its file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by makeGallery before each test and read by query. It is static because Robolectric
		 * creates the provider instance itself, so the test has no handle on that instance.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			// Nothing to prepare; returning true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Uri, projection, selection and sort are all ignored. Every query gets a one-row
			// cursor holding only the DATA column, which carries the picked file's path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as PNG, matching what image() writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Builds a 40x30 black RGB image with one red pixel at (3, 4) and encodes it as PNG in memory.
	 * The same input is encoded each call, so the share test can compare saved bytes with a fresh
	 * call.
	 */
	static byte[] image() throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 4, 0xFF0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Before
	public void makeGallery() throws Exception {
		// Each test gets its own temporary file, so the app can open the pick by path. The
		// provider is registered under gallery.test, the authority of the URI that pickImage
		// returns.
		File picked = File.createTempFile("picked", ".png");
		Files.write(picked.toPath(), image());
		Gallery.path = picked.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
	}

	/** Answers the gallery pick that the activity asked for last. */
	void pickImage(Activity activity) {
		// getNextStartedActivityForResult consumes the recorded request, so each pick can be
		// answered only once. If no request was recorded, reading .intent throws.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// RESULT_OK with a gallery.test content URI makes the app's lookup reach Gallery.query;
		// Gallery never checks the id 1.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test/images/1")));
		// Runs the loading work that the result handler starts.
		settle();
	}

	/** Uploads a photo to the Smith site the way the app does, tagged with the given persons. */
	static void upload(String caption, int... pids) throws Exception {
		// The caption goes into the URL unencoded, so callers pass plain words without URL-special
		// characters.
		StringBuilder query = new StringBuilder("&caption=" + caption);
		for (int i = 0; i < pids.length; i++) {
			// The first person id goes in pid and later ones in pid2, pid3 and so on. For example,
			// upload("Two", 4, 2) appends &caption=Two&pid=4&pid2=2.
			query.append(i == 0 ? "&pid=" : "&pid" + (i + 1) + "=").append(pids[i]);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("tribal_url")
				+ "upload/photo.php?userid=smith&pidtype=0&albumid=0" + query).openConnection();
		connection.setDoOutput(true);
		// The multipart body below is written by hand, so each delimiter must use the boundary
		// ***** declared here.
		connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
		try (OutputStream out = connection.getOutputStream()) {
			// ISO-8859-1 keeps one byte per character. The blank line after the part header ends
			// the headers before the raw PNG bytes.
			out.write("--*****\r\nContent-Disposition: form-data; name=\"file_to_upload_01\";filename=\"a.png\"\r\n\r\n"
					.getBytes(StandardCharsets.ISO_8859_1));
			out.write(image());
			// The trailing -- marks the end of the multipart body.
			out.write("\r\n--*****--\r\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		// getResponseCode waits for the server's answer; any status but 200 fails the calling
		// test.
		assertEquals(200, connection.getResponseCode());
	}

	private static JSONArray albumPhotos() throws Exception {
		// action=3 lists the albums. Only the first album is read; it is the one both the app's
		// uploads and upload() land in for these tests, with photos in upload order.
		return ask("action=3").getJSONArray("Albums").getJSONObject(0).getJSONArray("photos");
	}

	private static String tagsOf(JSONObject photo) throws Exception {
		// names holds all tag names joined into one string, e.g. "Ann Smith, Peter Smith".
		return photo.getString("names");
	}

	/** Taps the tag list's row at position (the list has a header row). */
	private static void tapTag(UploadPhoto upload, int position) {
		ListView tags = (ListView) upload.findViewById(R.id.upload_photo_listview);
		// position + 1 skips the header row, so position 0 is the first tag. The row is built
		// through the adapter with no view to reuse and clicked directly, so the ListView need not
		// be laid out.
		tags.getAdapter().getView(position + 1, null, tags).performClick();
	}

	/** Picks the person at this position of Names_edit_add as a tag and comes back to the upload screen. */
	private void addTag(ActivityController<UploadPhoto> upload, int position) {
		// The picker finishes after one tap instead of returning a result. Pausing and resuming
		// the upload screen then runs its resume step, as on coming back to it.
		upload.get().findViewById(R.id.upload_addtag).performClick();
		Names_edit_add names = next(upload.get(), Names_edit_add.class);
		shadowOf((ListView) names.findViewById(R.id.names_list_listView1)).performItemClick(position);
		// The picker must close itself after a single pick.
		assertTrue(names.isFinishing());
		upload.pause().resume();
		settle();
	}

	@Test
	public void uploadFromHomeStoresTheCaptionAndTags() throws Exception {
		HomePage home = ownSite();
		// This home button starts the gallery pick, and pickImage answers it.
		home.findViewById(R.id.home_relativelayout_imagebutton3).performClick();
		settle();
		pickImage(home);
		// Built from the started intent, so the upload screen receives whatever the pick result
		// handed on.
		ActivityController<UploadPhoto> upload = Robolectric.buildActivity(UploadPhoto.class,
				shadowOf(home).getNextStartedActivity()).setup();
		settle();
		((EditText) upload.get().findViewById(R.id.upload_caption)).setText("At the sea");
		// Names-list positions 0, 2 and 3 are tagged, then tag row 1 is removed via dialog item 0.
		// Three positions minus the second leaves the two names asserted below.
		addTag(upload, 0);
		addTag(upload, 2);
		addTag(upload, 3);
		tapTag(upload.get(), 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The title bar's done button sends the upload.
		upload.get().findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		settle();
		// The success text becomes visible only after the site has answered.
		assertEquals(View.VISIBLE, upload.get().findViewById(R.id.upload_success_textView1).getVisibility());
		JSONObject photo = albumPhotos().getJSONObject(0);
		assertEquals("At the sea", photo.getString("caption"));
		assertEquals("Ann Smith, Peter Smith", tagsOf(photo));
	}

	@Test
	public void aPersonsPhotosShowAndTheCameraUploadsATaggedOne() throws Exception {
		FamilyDetails peter = person(3);
		peter.findViewById(R.id.bottom_relativelayout2_imagebutton3).performClick();
		ActivityController<FamilyDetails_photos> photos = Robolectric.buildActivity(FamilyDetails_photos.class,
				shadowOf(peter).getNextStartedActivity()).setup();
		settle();
		// The chosen person has no photos yet, so the empty-grid notice shows.
		assertEquals(View.VISIBLE, photos.get().findViewById(R.id.family_photo_no_pic).getVisibility());

		// Started from a person's photos, the upload is tagged with that person without any tag
		// step.
		photos.get().findViewById(R.id.test_photoalbum_grid_right_btn).performClick();
		pickImage(photos.get());
		UploadPhoto upload = next(photos.get(), UploadPhoto.class);
		upload.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		settle();
		assertEquals("Peter Smith", tagsOf(albumPhotos().getJSONObject(0)));
		// Pausing and resuming makes the grid load again, now holding the one upload.
		photos.pause().resume();
		settle();
		assertEquals(1, ((GridView) photos.get().findViewById(R.id.grid_view_flipper_image)).getAdapter().getCount());
	}

	/** Opens the default album's grid and taps its photo at position. */
	private ActivityController<AlbumImages> viewer(int position) {
		HomePage home = ownSite();
		home.findViewById(R.id.home_relativelayout_imagebutton4).performClick();
		Photoalbum albums = next(home, Photoalbum.class);
		// Every caller uploads exactly two photos first, so the default album reports 2 photos.
		assertEquals("Default album", ((TextView) albums.findViewById(R.id.custom_listview_linearlayout1_textview1)).getText());
		assertEquals("2 photos", ((TextView) albums.findViewById(R.id.custom_listview_linearlayout1_textView2)).getText());
		albums.findViewById(R.id.custom_listview_linearlayout1).performClick();
		settle();
		AlbumGrid grid = next(albums, AlbumGrid.class);
		GridView photos = (GridView) grid.findViewById(R.id.grid_view_flipper_image);
		assertEquals(2, photos.getAdapter().getCount());
		// Tapping a grid cell starts the viewer at that position, whose intent builds the returned
		// controller.
		photos.getAdapter().getView(position, null, photos).performClick();
		ActivityController<AlbumImages> viewer = Robolectric.buildActivity(AlbumImages.class,
				shadowOf(grid).getNextStartedActivity()).setup();
		settle();
		return viewer;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void albumsOpenTheirGridAndTheViewerSwipesAndDeletes() throws Exception {
		// Photo One carries one tag, and photo Two carries pids 4 then 2; the viewer lists a
		// photo's tags in the order they were sent.
		upload("One", 3);
		upload("Two", 4, 2);
		AlbumImages viewer = viewer(1).get();
		assertEquals("2 of 2", text(viewer, R.id.pager_photos_title));
		assertEquals("Peter Smith, Mary Smith", text(viewer, R.id.pager_photos_tags_textview));
		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
		assertEquals("1 of 2", text(viewer, R.id.pager_photos_title));
		assertEquals("Ann Smith", text(viewer, R.id.pager_photos_tags_textview));

		// Delete asks for confirmation, and item 0 confirms it.
		viewer.findViewById(R.id.pager_photos_delete).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		// The viewer stays open and renumbers the remaining photo instead of closing.
		assertEquals("1 of 1", text(viewer, R.id.pager_photos_title));
		assertEquals(1, albumPhotos().length());
		assertEquals("Two", albumPhotos().getJSONObject(0).getString("caption"));
	}

	@Test
	public void shareSavesTheImageAndEmailsIt() throws Exception {
		upload("One", 3);
		upload("Two", 4);
		AlbumImages viewer = viewer(0).get();
		// External-storage folder that both share options write into.
		File folder = new File(Environment.getExternalStorageDirectory(), "TribalApp_images");
		viewer.findViewById(R.id.pager_photos_share).performClick();
		// Item 0 saves the current photo. The saved file must be byte-identical to the image that
		// upload() sent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		assertArrayEquals(image(), Files.readAllBytes(saved[0].toPath()));

		viewer.findViewById(R.id.pager_photos_share).performClick();
		// Item 1 sends: an ACTION_SEND intent wrapped in a chooser, with an EXTRA_STREAM pointing
		// at a newly saved file. That is why the folder then holds two files.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(file.getPath()).exists());
		assertEquals(2, folder.listFiles().length);
	}

	@Test
	public void editingTagsSendsTheNewListAndReloadsTheViewer() throws Exception {
		upload("One", 3, 4);
		upload("Two", 2);
		ActivityController<AlbumImages> shown = viewer(0);
		AlbumImages viewer = shown.get();
		viewer.findViewById(R.id.pager_photos_tag).performClick();
		ActivityController<UploadPhoto> tags = Robolectric.buildActivity(UploadPhoto.class,
				shadowOf(viewer).getNextStartedActivity()).setup();
		settle();
		ListView list = (ListView) tags.get().findViewById(R.id.upload_photo_listview);
		// The adapter has two rows besides the tags, so count minus 2 gives the photo's two tags.
		assertEquals(2, list.getAdapter().getCount() - 2);

		tags.get().findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		addTag(tags, 2);
		tapTag(tags.get(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		tags.get().findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		tags.get().findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		settle();
		assertTrue(tags.get().isFinishing());
		// Adding names-list position 2 and removing the first tag turns the photo's tags into the
		// two names shown.
		assertEquals("Peter Smith, Mary Smith", tagsOf(albumPhotos().getJSONObject(0)));

		// Resuming the viewer loads the photo again; it keeps the first of two photos on screen.
		shown.pause().resume();
		settle();
		assertEquals("Peter Smith, Mary Smith", text(viewer, R.id.pager_photos_tags_textview));
		assertEquals("1 of 2", text(viewer, R.id.pager_photos_title));
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Opens the tag editor of the viewer's photo. */
	private ActivityController<UploadPhoto> tagEditor(AlbumImages viewer) {
		viewer.findViewById(R.id.pager_photos_tag).performClick();
		ActivityController<UploadPhoto> tags = Robolectric.buildActivity(UploadPhoto.class,
				shadowOf(viewer).getNextStartedActivity()).setup();
		settle();
		return tags;
	}

	@Test
	public void aRecycledTagRowDeletesTheTagItShows() throws Exception {
		upload("One", 3, 4);
		upload("Two", 2);
		UploadPhoto tags = tagEditor(viewer(0).get()).get();
		ListView list = (ListView) tags.findViewById(R.id.upload_photo_listview);
		View recycled = list.getAdapter().getView(1, null, list);
		// Row 2 is drawn into the view first built for row 1. The click must act on the tag that
		// row 2 shows, so the second tag goes and only the first remains.
		list.getAdapter().getView(2, recycled, list).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertEquals("Ann Smith", tagsOf(albumPhotos().getJSONObject(0)));
	}

	@Test
	public void aTagSaveAndReloadThatGetNoAnswerSaySoWithoutCrashing() throws Exception {
		upload("One", 3, 4);
		upload("Two", 2);
		ActivityController<AlbumImages> shown = viewer(0);
		UploadPhoto tags = tagEditor(shown.get()).get();
		View done = tags.findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
		// The first done click happens while the site is up; the second comes after stopSite and
		// must fail.
		done.performClick();
		stopSite();
		done.performClick();
		settle();
		// The editor stays open with the connection message. The viewer's own reload on resume
		// also fails, and the viewer then finishes.
		assertFalse(tags.isFinishing());
		assertEquals("Please check your Internet Connection", alert());
		shown.pause().resume();
		settle();
		assertTrue(shown.get().isFinishing());
	}

	@Test
	public void aPhotoDeleteThatGetsNoAnswerKeepsThePhoto() throws Exception {
		upload("One", 3);
		upload("Two", 2);
		AlbumImages viewer = viewer(1).get();
		stopSite();
		viewer.findViewById(R.id.pager_photos_delete).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		// Still 2 of 2: a delete that got no answer keeps the photo listed.
		assertEquals("2 of 2", text(viewer, R.id.pager_photos_title));
		assertEquals("Please check your Internet Connection", alert());
	}

	@Test
	public void aShareThatCannotFetchTheImageSaysSoAndSendsNothing() throws Exception {
		upload("One", 3);
		upload("Two", 2);
		AlbumImages viewer = viewer(0).get();
		stopSite();
		// Both save (item 0) and send (item 1) have to fetch the image from the site, so each must
		// show the connection message.
		for (int item : new int[] { 0, 1 }) {
			viewer.findViewById(R.id.pager_photos_share).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			settle();
			assertEquals("Please check your Internet Connection", alert());
		}
		// No chooser was started and nothing was saved; listFiles returns null when the folder was
		// never created.
		assertNull(shadowOf(viewer).getNextStartedActivity());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "TribalApp_images").listFiles();
		assertTrue(saved == null || saved.length == 0);
	}

	@Test
	public void albumsAPersonsPhotosAndAnUploadThatGetNoAnswerSaySo() throws Exception {
		FamilyDetails peter = person(3);
		HomePage home = ownSite();
		// Both the person screen and the home page are reached while the site is up, so only the
		// loads below fail.
		stopSite();
		home.findViewById(R.id.home_relativelayout_imagebutton4).performClick();
		// The album list still opens, but it reports the failed load.
		next(home, Photoalbum.class);
		assertEquals("Please check your Internet Connection", alert());

		peter.findViewById(R.id.bottom_relativelayout2_imagebutton3).performClick();
		FamilyDetails_photos photos = next(peter, FamilyDetails_photos.class);
		assertEquals("Please check your Internet Connection", alert());

		photos.findViewById(R.id.test_photoalbum_grid_right_btn).performClick();
		// The pick needs no network because Gallery answers it locally.
		pickImage(photos);
		UploadPhoto upload = next(photos, UploadPhoto.class);
		upload.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		settle();
		// The success text stays hidden when the upload got no answer.
		assertEquals(View.GONE, upload.findViewById(R.id.upload_success_textView1).getVisibility());
		assertEquals("Please check your Internet Connection", alert());
	}
}
