package start;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start sees of a screen: prints its visible views, finds a view or list row by id name
 * or text, and keeps the page each WebView last loaded (Robolectric's WebView loads nothing: the
 * start fetches a page loaded by URL, plays the page-load callbacks and reads title, text and links
 * from the HTML).
 */
final class Screen {

	/** A view, or a list row (list and position), found by id name or text. */
	static final class Hit {
		View view;
		AdapterView<?> list;
		int pos;
	}

	/**
	 * Only quoted href values match; the link text may span lines and is stripped of tags by
	 * plain().
	 */
	private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * The backreference makes the closing tag match the opening one; the first title, h1 or h2 in
	 * the document wins.
	 */
	private static final Pattern TITLE = Pattern.compile("<(title|h1|h2)[^>]*>(.*?)</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** The page each WebView shows (see page()), and what it was last seen loading. */
	private static final Map<WebView, String[]> pages = new WeakHashMap<WebView, String[]>();
	private static final Map<WebView, Object[]> seen = new WeakHashMap<WebView, Object[]>();

	private Screen() {
	}

	/** The id's entry name (app or platform), or null for a view without an id. */
	static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean appId(View v) {
		// App resource ids carry package byte 0x7f in the top 8 bits, e.g. 0x7f0a0012 >>> 24 =
		// 0x7f, while platform ids start with 0x01. The unsigned shift keeps this right for ids
		// with the high bit set.
		return v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f;
	}

	/** Text, check state, time or progress of a view, as shown. */
	static String state(View v) {
		// CompoundButton extends TextView, so it must be tested first or check boxes would print
		// as plain text.
		if (v instanceof CompoundButton) {
			return (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText();
		}
		if (v instanceof TextView) {
			return "\"" + ((TextView) v).getText() + "\"";
		}
		if (v instanceof TimePicker) {
			TimePicker t = (TimePicker) v;
			return String.format("%02d:%02d", t.getHour(), t.getMinute());
		}
		if (v instanceof SeekBar) {
			return ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax();
		}
		if (v instanceof VideoView) {
			// What the player was given, and the last call on it (nothing here prepares or plays it).
			ShadowVideoView s = shadowOf((VideoView) v);
			String[] calls = { "not started or stopped", "started", "suspended", "paused", "resumed" };
			// The array's order must follow the state numbers the shadow reports; an index outside
			// 0..4 throws.
			return "video: " + (s.getVideoPath() != null ? s.getVideoPath() : s.getVideoURIString()) + " (" + calls[s.getCurrentVideoState()] + ")";
		}
		return "";
	}

	/**
	 * Prints the visible views under v: those with an app id, showing a text or a video (id "-" when
	 * they have none), list rows, the current page of a ViewPager and the page of a WebView.
	 */
	static void print(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String s = state(v);
		if (appId(v) || (v instanceof TextView && ((TextView) v).getText().length() > 0) || v instanceof VideoView) {
			out.append("  ").append(idName(v) != null ? idName(v) : "-").append(" (").append(v.getClass().getSimpleName()).append(") ").append(s).append('\n');
		}
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				try {
					out.append("      [").append(i).append("] ").append(String.join(" | ", texts(row((AdapterView<?>) v, i)))).append('\n');
				} catch (Exception e) {
					out.append("      [").append(i).append("] (row fails: ").append(e).append(")\n");
				}
			}
		} else if (v instanceof WebView) {
			String[] p = pages.get(v);
			if (p == null) {
				out.append("      (nothing loaded)\n");
			} else {
				// p[2] is set only for pages loaded by URL, so a base URL given with data is not
				// printed.
				if (p[2] != null) {
					out.append("      url: ").append(p[0]).append('\n');
				}
				Matcher t = TITLE.matcher(p[1]);
				if (t.find()) {
					out.append("      title: ").append(plain(t.group(2))).append('\n');
				}
				// Head, script and style are removed first so the title and script code stay out
				// of the text.
				String text = plain(p[1].replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", ""));
				out.append("      text: ").append(text.length() > 160 ? text.substring(0, 160) + "..." : text).append('\n');
				for (String[] link : links(p[1])) {
					out.append("      link: ").append(link[1]).append(" -> ").append(link[0]).append('\n');
				}
			}
		} else if (v instanceof ViewGroup && !(v instanceof TimePicker)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// ViewPager keeps neighbouring pages laid out as children, so only the current
				// page's views are printed.
				if (!(g instanceof ViewPager) || page((ViewPager) g, g.getChildAt(i)) == ((ViewPager) g).getCurrentItem()) {
					print(g.getChildAt(i), out);
				}
			}
		}
	}

	/** The texts shown in a list row, check boxes as [x]/[ ]. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collectTexts(v, out);
		return out;
	}

	private static void collectTexts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof CompoundButton || (v instanceof TextView && ((TextView) v).getText().length() > 0)) {
			out.add(v instanceof CompoundButton ? state(v) : ((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The row view at a position: the laid-out one when shown, else one made by the adapter. */
	static View row(AdapterView<?> list, int pos) {
		int first = list.getFirstVisiblePosition();
		// Rows outside the laid-out range are built fresh by the adapter with no view to reuse, so
		// they are not attached to the list.
		if (pos >= first && pos - first < list.getChildCount()) {
			return list.getChildAt(pos - first);
		}
		return list.getAdapter().getView(pos, null, list);
	}

	/**
	 * Reads ViewPager's private infoForChild and its position field by reflection, so renaming
	 * either throws IllegalStateException. A child that is not a page gets -1, which never equals
	 * the current item, so it is skipped.
	 */
	private static int page(ViewPager pager, View child) {
		try {
			Method m = ViewPager.class.getDeclaredMethod("infoForChild", View.class);
			m.setAccessible(true);
			Object info = m.invoke(pager, child);
			if (info == null) {
				return -1;
			}
			Field position = info.getClass().getDeclaredField("position");
			position.setAccessible(true);
			return position.getInt(info);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Finds, in tree order, the view whose id name is key, else the view or list row showing the
	 * text key, else one whose text contains key.
	 */
	static Hit find(View root, String key) {
		List<Hit> byId = new ArrayList<Hit>();
		List<Hit> byText = new ArrayList<Hit>();
		List<Hit> byPart = new ArrayList<Hit>();
		walk(root, key, byId, byText, byPart);
		// An id match beats an exact text match, which beats a partial one; within each, the first
		// in tree order wins.
		return !byId.isEmpty() ? byId.get(0) : !byText.isEmpty() ? byText.get(0) : !byPart.isEmpty() ? byPart.get(0) : null;
	}

	private static void walk(View v, String key, List<Hit> byId, List<Hit> byText, List<Hit> byPart) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		Hit h = new Hit();
		h.view = v;
		if (key.equals(idName(v))) {
			byId.add(h);
		}
		if (v instanceof TextView) {
			// An empty key is contained in every text, so every TextView then matches in part.
			String t = ((TextView) v).getText().toString().trim();
			if (t.equals(key)) {
				byText.add(h);
			} else if (t.contains(key)) {
				byPart.add(h);
			}
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Hit r = new Hit();
				r.list = list;
				r.pos = i;
				for (String t : texts(row(list, i))) {
					if (t.trim().equals(key)) {
						byText.add(r);
						break;
					} else if (t.contains(key)) {
						byPart.add(r);
						break;
					}
				}
			}
			// Views inside the shown rows (a row's check box) are found by id only.
			List<Hit> none = new ArrayList<Hit>();
			for (int i = 0; i < list.getChildCount(); i++) {
				walk(list.getChildAt(i), key, byId, none, none);
			}
		} else if (v instanceof ViewGroup && !(v instanceof WebView) && !(v instanceof TimePicker)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (!(g instanceof ViewPager) || page((ViewPager) g, g.getChildAt(i)) == ((ViewPager) g).getCurrentItem()) {
					walk(g.getChildAt(i), key, byId, byText, byPart);
				}
			}
		}
	}

	/** The first visible WebView under v, or null. */
	static WebView webView(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Notes what the WebView under root loaded since last seen and, as a browser engine would,
	 * tells its WebViewClient the page started and finished loading. True when a page was new.
	 */
	static boolean loadPages(View root) {
		WebView w = webView(root);
		if (w == null) {
			return false;
		}
		ShadowWebView s = shadowOf(w);
		Object[] now = { s.getLastLoadedUrl(), s.getLastLoadDataWithBaseURL(), s.getLastLoadData() };
		Object[] before = seen.put(w, now);
		String[] page;
		// A new load is spotted by comparing the shadow's values by identity, not content. If
		// several kinds changed since the last look, data with a base URL wins, then plain data,
		// then a URL. On a WebView's first sighting, before is null and any load counts as new.
		if (before == null ? now[1] != null : now[1] != before[1]) {
			page = new String[] { s.getLastLoadDataWithBaseURL().baseUrl, s.getLastLoadDataWithBaseURL().data, null };
		} else if (before == null ? now[2] != null : now[2] != before[2]) {
			page = new String[] { null, s.getLastLoadData().data, null };
		} else if (before == null ? now[0] != null : now[0] != before[0]) {
			page = new String[] { s.getLastLoadedUrl(), fetch(s.getLastLoadedUrl()), "by url" };
		} else {
			return false;
		}
		pages.put(w, page);
		if (s.getWebViewClient() != null) {
			// Pages loaded as data without a base URL are reported as about:blank.
			String u = page[0] != null ? page[0] : "about:blank";
			s.getWebViewClient().onPageStarted(w, u, null);
			s.getWebViewClient().onPageFinished(w, u);
		}
		return true;
	}

	/** The HTML at a URL, as the WebView's engine would get it; a failure shows as the page's text. */
	private static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			// The bytes are always read as UTF-8, whatever charset the server declares.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "(page fails to load: " + e + ")";
		}
	}

	/** { URL, HTML, "by url" when loaded by URL } of the page last seen in this WebView. */
	static String[] page(WebView w) {
		return pages.get(w);
	}

	/** { href, text } of each link in the HTML. */
	static List<String[]> links(String html) {
		List<String[]> out = new ArrayList<String[]>();
		Matcher m = LINK.matcher(html);
		while (m.find()) {
			out.add(new String[] { m.group(1), plain(m.group(2)) });
		}
		return out;
	}

	private static String plain(String html) {
		return html.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
	}
}
