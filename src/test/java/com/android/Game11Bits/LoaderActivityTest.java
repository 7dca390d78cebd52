/*
 * Drives LoaderActivity as the Google Play launcher starts it, on a Robolectric phone with mounted
 * storage. Each test writes or omits the obb file at mainOBBPath and may serve that file from a
 * local HTTP server at the server_url resource. It then clicks through the loader's dialogs and
 * checks whether the loader finishes, what the launcher starts next, or whether the launcher
 * closes.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.landevel.FunkySmugglers.XRayGooglePlayGameActivity;
import com.landevel.FunkySmugglers.XRayGooglePlayMainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

/**
 * The Google Play start in its Loading state, with the phone's external storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {

	private BaseActivity main;
	private LoaderActivity loader;
	private HttpServer server;
	private int obbSize;
	private File obb;

	@Before
	public void startTheApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers free space on the root so the loader's space check passes.
		// noFreeSpaceClosesTheApp registers zero free blocks in its place.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		// Starting the launcher queues the loader's intent, which startLoader takes later.
		main = Robolectric.setupActivity(XRayGooglePlayMainActivity.class);
		// obb_size is the byte count the loader expects. The download prompt shows it in whole
		// megabytes as 2 MB.
		obbSize = GLHelper.getIntResource(main, "obb_size");
		obb = new File(main.mainOBBPath);
	}

	@After
	public void stopTheServer() {
		// The server is null in tests that never call serve.
		if (server != null) {
			server.stop(0);
		}
	}

	private void startLoader() {
		// Builds the loader from the intent the launcher queued, so it gets the same extras as a
		// real start. Taking the intent removes it from the launcher's queue.
		loader = Robolectric.buildActivity(LoaderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private void writeObb(int size) throws IOException {
		// The obb's folder may not exist yet, so it is created first.
		obb.getParentFile().mkdirs();
		// The contents are zeros, because these tests vary only the length.
		Files.write(obb.toPath(), new byte[size]);
	}

	// serves the obb at server_url; a held request sends a first part, then waits for the latch
	private void serve(CountDownLatch requested, CountDownLatch release) throws IOException {
		URL url = new URL(GLHelper.getStringResource(main, "server_url"));
		// Binds to the host and port of server_url, so the loader's download reaches this server.
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		// Only the obb's file name under the root is answered.
		server.createContext("/" + obb.getName(), exchange -> {
			// Declares the full obbSize bytes as the response length before any body is sent.
			exchange.sendResponseHeaders(200, obbSize);
			try (OutputStream body = exchange.getResponseBody()) {
				// Sends the first half and flushes it, then signals requested and blocks on
				// release. A release latch of count 0 lets the rest follow at once.
				body.write(new byte[obbSize / 2]);
				body.flush();
				requested.countDown();
				release.await();
				// obbSize - obbSize / 2 covers an odd byte count: for 5 bytes, 2 are sent and then
				// 3.
				body.write(new byte[obbSize - obbSize / 2]);
			} catch (InterruptedException | IOException e) {
				// If the loader drops the connection, the write fails and the exchange is closed
				// rather than left open.
				exchange.close();
			}
		});
		server.start();
	}

	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the click's handlers and any dialog they show before the
		// test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// runs the main looper while the background work goes on, until done holds
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls at most 1000 times, 10 ms apart, which is about 10 seconds. It then returns even
		// if done never held, and the asserts that follow report the failure.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String nextStarted() {
		// Each call takes the next queued intent off the launcher, so a second call sees the one
		// after it.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void dataAlreadyThereStartsTheGame() throws IOException {
		// A file of exactly obbSize bytes is accepted: the loader finishes at once and the
		// launcher goes on to the game.
		writeObb(obbSize);
		startLoader();
		assertTrue(loader.isFinishing());
		assertEquals(XRayGooglePlayGameActivity.class.getName(), nextStarted());
	}

	@Test
	public void dataOfTheWrongSizeIsNotUsed() throws IOException {
		// A file one byte short is not used, so the loader stays open and prompts to download.
		writeObb(obbSize - 1);
		startLoader();
		assertFalse(loader.isFinishing());
		// The size is shown after integer division, for example 2 MB for anything from 2 MiB up to
		// just under 3 MiB.
		assertTrue(message(latestDialog()).contains(obbSize / 1024 / 1024 + " MB"));
	}

	@Test
	public void missingDataIsDownloadedAndTheGameStarts() throws Exception {
		CountDownLatch requested = new CountDownLatch(1);
		serve(requested, new CountDownLatch(0));
		startLoader();
		AlertDialog prompt = latestDialog();
		assertEquals("Funky Smugglers needs to download 2 MB of game data. Download now?", message(prompt));

		click(prompt, DialogInterface.BUTTON_POSITIVE);
		// The download runs off the main thread, so the looper is idled until the loader finishes.
		idleUntil(loader::isFinishing);
		assertEquals(obbSize, obb.length());
		assertEquals(XRayGooglePlayGameActivity.class.getName(), nextStarted());
	}

	@Test
	public void noFreeSpaceClosesTheApp() {
		// Zero free and zero available blocks make the space check fail once the download is
		// accepted.
		ShadowStatFs.registerStats("/", 100000, 0, 0);
		startLoader();
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog noSpace = latestDialog();
		assertEquals("There is not enough free space for the game data.", message(noSpace));

		click(noSpace, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void unreachableServerOffersARetryAndNoClosesTheApp() throws InterruptedException {
		startLoader();
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		// The retry dialog replaces the progress dialog once the connection fails. No server was
		// started, so the connection is refused.
		idleUntil(() -> !(latestDialog() instanceof ProgressDialog));
		AlertDialog retry = latestDialog();
		// The message is passed as the failure text, so a wrong error shows what was received.
		assertTrue(message(retry), message(retry).contains("Connection refused"));

		click(retry, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cancellingTheDownloadAsksFirstThenStops() throws Exception {
		CountDownLatch requested = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		serve(requested, release);
		startLoader();
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Waits until half the file has been sent, so the download is under way when it is
		// cancelled.
		requested.await();

		Field downloadTask = LoaderActivity.class.getDeclaredField("downloadTask");
		downloadTask.setAccessible(true);
		// get(null) works because downloadTask is a static field.
		AsyncTask<?, ?, ?> download = (AsyncTask<?, ?, ?>) downloadTask.get(null);

		// Cancelling the progress dialog asks for confirmation before anything stops.
		latestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog cancelPrompt = latestDialog();
		assertEquals("Stop downloading the game data?", message(cancelPrompt));
		click(cancelPrompt, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertTrue(download.isCancelled());

		// the stopped download ends before the next test
		release.countDown();
		// Opening release unblocks the server handler, so the cancelled task's read ends and its
		// status can reach FINISHED.
		idleUntil(() -> download.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void crcCheckComparesTheFilesCrc32() throws IOException {
		File file = File.createTempFile("data", ".dat");
		try (FileOutputStream output = new FileOutputStream(file)) {
			output.write("game data".getBytes());
		}
		CRC32 crc = new CRC32();
		// The same bytes go to the file and to a CRC32, so crcCheck must accept that sum and
		// refuse the sum plus one.
		crc.update("game data".getBytes());
		startLoader();
		assertTrue(loader.crcCheck(file.getPath(), crc.getValue()));
		assertFalse(loader.crcCheck(file.getPath(), crc.getValue() + 1));
	}
}
