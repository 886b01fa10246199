/*
 * Runs the app under Robolectric and drives it from typed or scripted actions, printing a text
 * picture of the screen after each one. main turns the command-line flags into system properties,
 * because JUnitCore builds Session itself and can pass it nothing else. It then runs Session and
 * turns the result into the exit code. Session.run launches an AppHost, then feeds each action
 * line through act and prints the screen with print. It stops when no activity is left on top, and
 * it always stops the host. print walks each window's view tree with dump, and adapter views list
 * their rows through items.
 */
package qa.MozaicGO.Android.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The start: runs the app from its launcher under Robolectric and lets a person drive it.
 * Usage: StartConsole [--large] [--stbs=name@host:port,...] [--log] [action file]
 * Actions, one a line (standard input when no file is given): click &lt;id or text&gt;,
 * longclick &lt;id or text&gt;, type &lt;id&gt; &lt;text&gt;, enter &lt;id&gt;, item &lt;id&gt; &lt;n&gt;, menu &lt;id&gt;,
 * swipe &lt;id&gt; left|right, back, wait &lt;seconds&gt;, show. After each it prints the screen.
 */
public class StartConsole {

	/**
	 * Each argument that is not one of the three flags is taken as the action file, so a later one
	 * replaces an earlier one.
	 */
	public static void main(String[] args) {
		for (String a : args) {
			if (a.equals("--large")) System.setProperty("console.large", "true");
			else if (a.startsWith("--stbs=")) System.setProperty("console.stbs", a.substring(7));
			else if (a.equals("--log")) System.setProperty("console.log", "true");
			else System.setProperty("console.actions", a);
		}
		// Running Session through JUnit lets RobolectricTestRunner set up the Android environment
		// before run starts.
		Result result = new JUnitCore().run(Session.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getMessage());
			System.out.println(f.getTrace());
		}
		// Exit code 1 means run threw or an assertion outside an action failed; failed actions
		// alone do not count.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The console's session, run by Robolectric. */
	@RunWith(RobolectricTestRunner.class)
	@Config(shadows = AppHost.TwoAudioTracks.class)
	public static class Session {
		/**
		 * Shared by act and print; it is set at the start of run.
		 */
		private AppHost host;

		@Test
		public void run() throws Exception {
			// Log output goes to standard error, so it stays apart from the screen dumps on
			// standard output.
			if (Boolean.getBoolean("console.log")) ShadowLog.stream = System.err;
			// The --stbs value is passed as given and is null when the flag is absent.
			host = new AppHost(Boolean.getBoolean("console.large"), System.getProperty("console.stbs"));
			try {
				host.launch();
				print();
				String file = System.getProperty("console.actions");
				BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					// Blank lines and lines starting with # are skipped, so an action file can
					// carry comments.
					if (line.isEmpty() || line.startsWith("#")) continue;
					System.out.println("> " + line);
					try {
						act(line);
					} catch (AssertionError | RuntimeException e) {
						System.out.println("! " + e);
					}
					print();
					// print has already reported that the app closed, so no further input is read.
					if (host.top() == null) break;
				}
			} finally {
				// The host is stopped even when launch or reading input throws.
				host.stop();
			}
		}

		private void act(String line) {
			// The line splits at most once into verb and argument, so "type search hello world"
			// gives verb "type" and argument "search hello world".
			String[] p = line.split("\\s+", 2);
			String arg = p.length > 1 ? p[1] : "";
			switch (p[0]) {
			case "click": host.click(arg); break;
			case "longclick": host.longClick(arg); break;
			case "type": {
				// The argument splits again into id and text, and the text keeps its spaces.
				// "search hello world" gives id "search" and text "hello world"; a missing text
				// becomes "".
				String[] q = arg.split("\\s+", 2);
				host.type(q[0], q.length > 1 ? q[1] : "");
				break;
			}
			case "enter": host.enter(arg); break;
			case "item": {
				// "item list 3" gives q = ["list", "3"]. A missing or non-numeric index throws,
				// and run reports that as a failed action.
				String[] q = arg.split("\\s+");
				host.item(q[0], Integer.parseInt(q[1]));
				break;
			}
			case "menu": host.menu(arg); break;
			case "swipe": {
				String[] q = arg.split("\\s+");
				// The direction must be spelled out exactly; left is passed as true and right as
				// false.
				if (!q[1].equals("left") && !q[1].equals("right")) throw new IllegalArgumentException("swipe left or right");
				host.swipe(q[0], q[1].equals("left"));
				break;
			}
			case "back": host.back(); break;
			case "wait": host.waitSeconds(Double.parseDouble(arg)); break;
			// Nothing to do here, because run prints the screen after every action.
			case "show": break;
			default: throw new IllegalArgumentException("unknown action " + p[0]);
			}
		}

		/**
		 * The header reads "==== ActivityName" followed by the visible fragments, for example
		 * "==== MainActivity [HomeFragment]".
		 */
		private void print() {
			Activity top = host.top();
			StringBuilder out = new StringBuilder("==== ");
			if (top == null) {
				System.out.println(out.append("(the app has closed)"));
				return;
			}
			out.append(top.getClass().getSimpleName());
			if (top instanceof FragmentActivity) {
				List<Fragment> fragments = ((FragmentActivity) top).getSupportFragmentManager().getFragments();
				appendFragments(out, fragments);
			}
			out.append('\n');
			List<View> windows = host.windows();
			// Windows are dumped from last to first. Every root other than the activity's decor
			// view is labelled dialog when AppHost.openDialog finds a dialog for it, and popup
			// otherwise.
			for (int i = windows.size() - 1; i >= 0; i--) {
				View root = windows.get(i);
				Dialog d = AppHost.openDialog(root);
				if (root != top.getWindow().getDecorView()) {
					out.append(d != null ? "---- dialog\n" : "---- popup\n");
				}
				dump(root, 0, out);
			}
			CharSequence toast = ShadowToast.getTextOfLatestToast();
			if (toast != null) out.append("---- toast: ").append(toast).append('\n');
			System.out.print(out);
		}

		/**
		 * Only fragments that are added and not hidden are printed, with each one's child
		 * fragments nested in its brackets, as in " [Outer [Inner]]".
		 */
		private static void appendFragments(StringBuilder out, List<Fragment> fragments) {
			if (fragments == null) return;
			for (Fragment f : fragments) {
				if (f == null || !f.isAdded() || f.isHidden()) continue;
				out.append(" [").append(f.getClass().getSimpleName());
				appendFragments(out, f.getChildFragmentManager().getFragments());
				out.append(']');
			}
		}

		private void dump(View v, int depth, StringBuilder out) {
			// isShown is false when the view or any ancestor is not visible, so the whole hidden
			// subtree is skipped.
			if (!v.isShown()) return;
			String id = idName(v);
			String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ').trim() : "";
			// An empty EditText shows its hint, prefixed "hint: ", in place of text.
			if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
				text = "hint: " + ((EditText) v).getHint();
			}
			// A view with no id and no text, which is also not an adapter view, prints nothing.
			// Its children are still walked at the same depth, so plain layout wrappers add no
			// indentation.
			boolean print = id != null || !text.isEmpty() || v instanceof AdapterView;
			if (print) {
				indent(out, depth).append(v.getClass().getSimpleName());
				if (id != null) out.append(" #").append(id);
				if (!text.isEmpty()) out.append(" \"").append(text).append('"');
				if (v instanceof Checkable) out.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
				if (!v.isEnabled()) out.append(" (disabled)");
				out.append('\n');
			}
			int inner = print ? depth + 1 : depth;
			// Rows of adapter views come from their adapter through items rather than from their
			// child views.
			if (v instanceof AdapterView) {
				items((AdapterView<?>) v, inner, out);
			} else if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), inner, out);
			}
		}

		private void items(AdapterView<?> list, int depth, StringBuilder out) {
			Adapter adapter = list.getAdapter();
			// A list with no adapter reports "0 items".
			int count = adapter == null ? 0 : adapter.getCount();
			indent(out, depth).append(count).append(" items\n");
			// At most 40 rows are listed, although the count line gives the full number.
			for (int i = 0; i < count && i < 40; i++) {
				View item;
				try {
					// Each row is built fresh and unattached. A row that throws while being built
					// falls back to the item's name.
					item = adapter.getView(i, null, list);
				} catch (RuntimeException e) {
					item = null;
				}
				StringBuilder texts = new StringBuilder();
				if (item != null) texts(item, texts);
				if (texts.length() == 0) texts.append(name(adapter.getItem(i)));
				// a list of choices keeps its checked items itself (an audio track, say)
				if (list instanceof AbsListView && ((AbsListView) list).isItemChecked(i) && !texts.toString().endsWith(" [x]")) texts.append(" [x]");
				indent(out, depth).append(i).append(": ").append(texts).append('\n');
			}
		}

		/** An item's name where its row shows none (rows of posters or logos). */
		private static String name(Object item) {
			try {
				// Channels are named by getChannelName and other items by getName. Any failure, a
				// null item included, returns "", which leaves the row showing only its index.
				Object name = item.getClass().getMethod(item instanceof qa.MozaicGO.Android.data.Channel ? "getChannelName" : "getName").invoke(item);
				return "(" + name + ")";
			} catch (Exception e) {
				return "";
			}
		}

		private static void texts(View v, StringBuilder out) {
			// Visibility is checked here rather than isShown, because a freshly built row has no
			// parent and isShown would be false for it.
			if (v.getVisibility() != View.VISIBLE) return;
			if (v instanceof TextView) {
				String t = ((TextView) v).getText().toString().replace('\n', ' ').trim();
				// Texts within a row are joined with " | ", for example "Title | 20:00".
				if (!t.isEmpty()) out.append(out.length() > 0 ? " | " : "").append(t);
			}
			// A checked Checkable adds " [x]"; items looks for this ending so that it does not add
			// a second mark.
			if (v instanceof Checkable && ((Checkable) v).isChecked()) out.append(" [x]");
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
			}
		}

		private String idName(View v) {
			// A view without an id gets null and prints no "#" part.
			if (v.getId() == View.NO_ID) return null;
			try {
				Resources r = v.getResources();
				String pkg = r.getResourcePackageName(v.getId());
				// Ids from the framework package get an "android:" prefix before the entry name,
				// while app ids print the bare entry name.
				return (pkg.equals("android") ? "android:" : "") + r.getResourceEntryName(v.getId());
			} catch (Resources.NotFoundException e) {
				return null;
			}
		}

		private static StringBuilder indent(StringBuilder out, int depth) {
			// Two spaces are added for each level of depth.
			for (int i = 0; i < depth; i++) out.append("  ");
			return out;
		}
	}
}
