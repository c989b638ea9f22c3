/*
 * Covers quitting and process restore. The first test opens two screens, answers the quit dialog
 * with cancel and then OK, and reads the exit status from the EXIT property that ExitInterceptor
 * writes in place of System.exit. Another test checks that a finished and destroyed screen can be
 * collected. The restore tests run the main screen to a state, save it into a Bundle and build a
 * new activity from that Bundle, then compare list rows, filter, map bubble and whether the update
 * check runs again.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrinix.activity.Act_Lanrinix;
import com.lanrinix.activity.Act_RouteMapBaidu;
import com.lanrinix.activity.Act_WebView;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.Frame_ResultList;
import com.lanrinix.view.ResultListFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * J15: back asks before quitting and OK ends every screen; screens come back from their saved state.
 * LanrinixApp.finishAll ends with System.exit(0): LanrinixApp is instrumented here and that call is intercepted
 * (recorded in a system property), so the test JVM lives on and the app's code stays as it is.
 */
@RunWith(QuitAndRestoreTest.ExitRecordingRunner.class)
@Config(instrumentedPackages = "com.lanrinix.LanrinixApp")
public class QuitAndRestoreTest {
	/**
	 * System property the intercepted exit writes the status into; it is cleared before the dialog
	 * so the cancel case can be told apart.
	 */
	static final String EXIT = "lanrinix.test.exit";

	@Test
	public void backAsksToQuitAndOkEndsEveryScreen() {
		// Two screens are open so that OK is seen to end both, not only the one back was pressed
		// on.
		Intent about = new Intent(RuntimeEnvironment.getApplication(), Act_WebView.class).putExtra("url", "http://www.app-info.example/phone/about_hpc.jsp?vn=1.0");
		Act_WebView page = Robolectric.buildActivity(Act_WebView.class, about).setup().get();
		Act_RouteMapBaidu map = Robolectric.buildActivity(Act_RouteMapBaidu.class).setup().get();
		System.clearProperty(EXIT);

		Device.back(map);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认您要退出程序", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Queued main looper work is run before checking, so the effects of the click are visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(map.isFinishing());
		assertNull(System.getProperty(EXIT));

		Device.back(map);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.isFinishing());
		assertTrue(page.isFinishing());
		// "0" is the status passed to System.exit.
		assertEquals("0", System.getProperty(EXIT));
	}

	@Test
	public void aClosedScreenIsNotKept() {
		ActivityController<Act_More> c = Robolectric.buildActivity(Act_More.class).setup();
		WeakReference<Act_More> closed = new WeakReference<Act_More>(c.get());
		c.get().finish();
		// The full lifecycle plus dropping the controller remove the test's strong references; the
		// loop then calls gc up to 20 times until the weak reference clears.
		c.pause().stop().destroy();
		c = null;
		for (int i = 0; i < 20 && closed.get() != null; i++)
			System.gc();
		assertNull(closed.get());
	}

	@Test
	public void lanrinixComesBackOnItsListWithFilterAndRowsWithoutAnUpdateCheck() {
		Device.gps(RuntimeEnvironment.getApplication(), true);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Act_Lanrinix.class).putExtra("command", "initialize_location");
		ActivityController<Act_Lanrinix> c = Robolectric.buildActivity(Act_Lanrinix.class, start).setup();
		Device.giveFix(c.get(), 28.19620, 112.97650);
		ListView list = (ListView) c.get().findViewById(R.id.parkingList);
		// Waits until the list has more than one row after the fix.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		c.get().doCommand(210, null, null);
		// Command 230 with "distance" and 2 sets the filter that the restored distance spinner is
		// expected to show at position 2.
		c.get().doCommand(230, "distance", 2);
		// Rows and filter are read only after the screen stops working, so the saved state matches
		// them.
		Wait.until(() -> !c.get().getDoing() && list.getAdapter().getCount() > 1);
		List<String> rows = rows(list);
		String filter = ((Frame_ResultList) c.get().findViewById(R.id.frame_resultlist)).getFilter().getFilter();

		// the system ends the process while the screen is away and brings it back from its saved state
		Bundle saved = new Bundle();
		c.saveInstanceState(saved);
		// The same start intent plus the saved Bundle stand for the system restarting the screen
		// after its process ended.
		Act_Lanrinix back = Robolectric.buildActivity(Act_Lanrinix.class, start).setup(saved).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, back.findViewById(R.id.frame_cover).getVisibility());
		assertEquals(View.VISIBLE, back.findViewById(R.id.frame_resultlist).getVisibility());
		ResultListFilter restored = ((Frame_ResultList) back.findViewById(R.id.frame_resultlist)).getFilter();
		assertEquals(2, restored.getDistanceSpinner().getSelectedPosition());
		assertEquals(filter, restored.getFilter());
		assertEquals(rows, rows((ListView) back.findViewById(R.id.parkingList)));
		// An empty status text is taken as showing that no update check ran on restore.
		assertEquals("", ((TextView) back.findViewById(R.id.statusText)).getText().toString());
	}

	@Test
	public void lanrinixComesBackOnTheLotItsMapShowed() {
		ActivityController<Act_Lanrinix> c = Robolectric.buildActivity(Act_Lanrinix.class).setup();
		Device.giveFix(c.get(), 28.19620, 112.97650);
		DT_AppData d = new DT_AppData(c.get());
		// Waits for the first list load, an idle screen and index 0 before sending the command.
		Wait.until(() -> d.getLong("company_list_loaded") == 1 && !c.get().getDoing() && d.getCurrentIndex() == 0);
		// Command 260 is expected to move the current index from 0 to 1, and the bubble title
		// shown for it is kept for comparison.
		c.get().doCommand(260, null, null);
		assertEquals(1, d.getCurrentIndex());
		String shown = ((TextView) c.get().findViewById(R.id.map_bubbleTitle)).getText().toString();

		Bundle saved = new Bundle();
		c.saveInstanceState(saved);
		Act_Lanrinix back = Robolectric.buildActivity(Act_Lanrinix.class).setup(saved).get();
		// The current index lives in app data, so it must survive the rebuild unchanged.
		assertEquals(1, d.getCurrentIndex());
		assertEquals(shown, ((TextView) back.findViewById(R.id.map_bubbleTitle)).getText().toString());
	}

	@Test
	public void lanrinixSavedDuringItsUpdateCheckStartsAfresh() throws Exception {
		// The update server is set offline so that setup ends showing an alert, and the state is
		// saved during it; finally sets it online again even if setup throws.
		UpdateCheckTest.server("/offline");
		Bundle saved = new Bundle();
		try {
			ActivityController<Act_Lanrinix> c = Robolectric.buildActivity(Act_Lanrinix.class).setup();
			Device.shownAlert();
			c.saveInstanceState(saved);
		} finally {
			UpdateCheckTest.server("/online");
		}
		// it checks for an update again, then locates and lists
		Act_Lanrinix back = Robolectric.buildActivity(Act_Lanrinix.class).setup(saved).get();
		Device.giveFix(back, 28.19620, 112.97650);
		ListView list = (ListView) back.findViewById(R.id.parkingList);
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
	}

	private static List<String> rows(ListView list) {
		List<String> r = new ArrayList<String>();
		// Rows are compared by item id, one per adapter position.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			r.add(String.valueOf(list.getAdapter().getItemId(i)));
		return r;
	}

	/** Robolectric's runner with one more interceptor: System.exit, as called from instrumented classes. */
	public static class ExitRecordingRunner extends RobolectricTestRunner {
		public ExitRecordingRunner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Collection<Interceptor> findInterceptors() {
			// Robolectric's own interceptors are kept, and ExitInterceptor is added last.
			List<Interceptor> all = new ArrayList<Interceptor>(super.findInterceptors());
			all.add(new ExitInterceptor());
			return all;
		}
	}

	/**
	 * Intercepts System.exit called from instrumented classes and records the status in the EXIT
	 * property, so the JVM keeps running.
	 */
	public static class ExitInterceptor extends Interceptor {
		public ExitInterceptor() {
			// MethodRef names System.exit by name alone, and exit(int) is its only form.
			super(new MethodRef(System.class, "exit"));
		}

		static void exit(int status) {
			// The status is stored as text, e.g. exit(0) stores "0".
			System.setProperty(EXIT, String.valueOf(status));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			// For calls routed through handle, params[0] is the boxed status, and null is returned
			// because exit returns nothing.
			return (theClass, value, params) -> {
				exit((Integer) params[0]);
				return null;
			};
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			// For calls bound by method handle, the static exit(int) here stands in for
			// System.exit, so type must match (int)void.
			return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", type);
		}
	}
}
