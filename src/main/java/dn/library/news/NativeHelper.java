/*
 * Turns article HTML into a list of native controls. getCleanHtml uses Jsoup to replace
 * right-aligned paragraphs, links, bold and italic elements, tables, images and iframes with
 * marker text from Defaults. Html.fromHtml then strips the remaining markup. addNativeControls
 * splits the plain text on SPLIT_1 and chooses a table, image, frame or text control from the tag
 * at the start of each piece. getTable flattens tables into rows and cells using TAG_ROW,
 * TAG_COLUMN and SPLIT_2.
 */
package dn.library.news;

import static dn.library.news.Defaults.ALIGN_RIGHT;
import static dn.library.news.Defaults.SPLIT_1;
import static dn.library.news.Defaults.SPLIT_2;
import static dn.library.news.Defaults.SPLIT_3;
import static dn.library.news.Defaults.SPLIT_4;
import static dn.library.news.Defaults.TAG_A;
import static dn.library.news.Defaults.TAG_B;
import static dn.library.news.Defaults.TAG_COLUMN;
import static dn.library.news.Defaults.TAG_COL_SPAN;
import static dn.library.news.Defaults.TAG_FRAME;
import static dn.library.news.Defaults.TAG_I;
import static dn.library.news.Defaults.TAG_IMAGE;
import static dn.library.news.Defaults.TAG_ROW;
import static dn.library.news.Defaults.TAG_ROW_SPAN;
import static dn.library.news.Defaults.TAG_TABLE;
import static dn.library.news.Defaults.TAG_XCOLOR;

import android.content.Context;
import android.text.Html;

import dn.library.news.control.NativeControl;
import dn.library.news.control.NativeFrame;
import dn.library.news.control.NativeImage;
import dn.library.news.control.NativeTable;
import dn.library.news.control.NativeText;
import dn.library.news.option.NativeType;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class NativeHelper {

	/**
	 * Prefixes are tested in the order image, table, frame; anything else, including empty text,
	 * is TEXT.
	 */
	private static final NativeType getType(String text) {
		return text.startsWith(NativeType.IMAGE.getTag()) ? NativeType.IMAGE
				: text.startsWith(NativeType.TABLE.getTag()) ? NativeType.TABLE
						: text.startsWith(NativeType.FRAME.getTag()) ? NativeType.FRAME
								: NativeType.TEXT;
	}

	/**
	 * Flattens a fragment to plain text. Links become SPLIT_3-bracketed markers and images become
	 * TAG_IMAGE pieces bracketed by toSplit, then fromHtml drops the other markup and decodes
	 * entities.
	 */
	private static final String getNativeString(String dataHtml, String toSplit) {

		Document doc = Jsoup.parse(dataHtml);

		for (Element aTag : doc.select("a")) {
			// A link with blank text is left alone, so fromHtml later leaves only its blank text.
			if (aTag.text().trim().length() > 0) {
				// Only hrefs starting with "http", or coloured ones (TAG_XCOLOR), keep their target:
				// SPLIT_3 TAG_A href SPLIT_4 text SPLIT_3. Any other link keeps just its text.
				if (aTag.attr("href").startsWith("http") || aTag.attr("href").contains(TAG_XCOLOR)) {
					aTag.replaceWith(Jsoup.parse(
							"<div>" + SPLIT_3 + TAG_A + aTag.attr("href")
									+ SPLIT_4 + aTag.text() + SPLIT_3
									+ "</div>").select("div").first());
				} else {
					aTag.replaceWith(Jsoup.parse(
							"<div>" + SPLIT_3 + aTag.text() + SPLIT_3
									+ "</div>").select("div").first());
				}
			}
		}

		for (Element img : doc.select("img")) {
			img.replaceWith(Jsoup.parse(
					"<div>" + toSplit + TAG_IMAGE + img.attr("src") + toSplit
							+ "</div>").select("div").first());
		}

		return Html.fromHtml(doc.outerHtml()).toString();
	}

	/**
	 * Output has the form <div>SPLIT_1 TAG_TABLE rows SPLIT_1</div>. For example, a 2x2 table with
	 * cells a, b, c, d gives a TAG_COLUMN b TAG_ROW c TAG_COLUMN d between the markers.
	 */
	private static final String getTable(Element table) {
		String tableString = "<div>" + SPLIT_1 + TAG_TABLE;

		// select("table") also returns the table itself, and the outerHtml comparison skips it.
		// Each nested table is flattened to text first, so its tr and td elements are gone before
		// the row loop and its content becomes text in the enclosing cell. Images inside it are
		// bracketed by TAG_ROW.
		for (Element tb : table.select("table")) {

			if (!table.outerHtml().equals(tb.outerHtml())) {
				
				Element newNode = Jsoup.parse(
						"<div>" + getNativeString(tb.outerHtml(), TAG_ROW)
								+ "</div>").select("div").first();

				if (newNode != null)
					tb.replaceWith(newNode);
			}
		}

		int i = 0;
		for (Element tr : table.select("tr")) {
			String trString = "";
			// Separators go before every row or cell except the first, so no leading or trailing
			// TAG_ROW or TAG_COLUMN is produced.
			if (i > 0)
				trString += TAG_ROW;

			int j = 0;
			for (Element td : tr.select("td, th")) {
				int rowSpan = 1, colSpan = 1;
				if (td.hasAttr("rowspan")) {
					// A non-numeric span such as "2px" throws NumberFormatException here.
					// getNativeControls catches it, so the whole article then yields an empty
					// list.
					rowSpan = Integer.parseInt(td.attr("rowspan"));
				}
				if (td.hasAttr("colspan")) {
					colSpan = Integer.parseInt(td.attr("colspan"));
				}

				String tdString = "";

				if (j > 0)
					tdString += TAG_COLUMN;
				// A span of 1 adds nothing; a colspan of 3 appends -cs-3-cs- after the cell text.
				tdString += getNativeString(td.outerHtml(), SPLIT_2)
						+ (rowSpan > 1 ? rowSpan(rowSpan) : "")
						+ (colSpan > 1 ? colSpan(colSpan) : "");
				trString += tdString;
				j++;
			}
			tableString += trString;
			i++;
		}
		tableString += SPLIT_1 + "</div>";

		return tableString;
	}

	public static String rowSpan(int value) {
		return TAG_ROW_SPAN + value + TAG_ROW_SPAN;
	}

	public static String colSpan(int value) {
		return TAG_COL_SPAN + value + TAG_COL_SPAN;
	}

	/**
	 * The order of steps matters. Tables are converted before the img and iframe loops, so images
	 * inside tables become SPLIT_2 cell pieces rather than top-level SPLIT_1 blocks that would
	 * break the table apart.
	 */
	private static final String getCleanHtml(String dataHtml) {

		Document doc = Jsoup.parse(dataHtml);

		for (Element p : doc.select("p")) {

			// A style or align that contains "right" anywhere, such as text-align:right,
			// qualifies. The paragraph becomes a div that starts with a line break, and each of
			// its lines begins with ALIGN_RIGHT, because every br form is first normalised to
			// <br/>.
			if ((p.hasAttr("style") && p.attr("style").contains("right"))
					|| (p.hasAttr("align") && p.attr("align").contains("right"))) {
				
				
				// These are plain text replacements, so only exact lowercase tags without
				// attributes match. A tag such as <b class="x"> stays an element and is handled by
				// the loops below.
				String rightHtml = p.html().replaceAll("<b>", SPLIT_3 + TAG_B)
						.replaceAll("</b>", SPLIT_3)
						.replaceAll("<strong>", SPLIT_3 + TAG_B)
						.replaceAll("</strong>", SPLIT_3)
						.replaceAll("<i>", SPLIT_3 + TAG_I)
						.replaceAll("</i>", SPLIT_3)
						.replaceAll("<em>", SPLIT_3 + TAG_I)
						.replaceAll("</em>", SPLIT_3);

				p.replaceWith(Jsoup.parse(
						"<div><br/>"
								+ ALIGN_RIGHT
								+ rightHtml.replaceAll("<br >", "<br>")
										.replaceAll("<br>", "<br/>")
										.replaceAll("<br />", "<br/>")
										.replaceAll("<br/>",
												"<br/>" + ALIGN_RIGHT) + "</div>")
						.select("div").first());
			}
		}

		for (Element aTag : doc.select("a")) {
			try {
				if (aTag.text().trim().length() > 0) {
					if (aTag.attr("href").startsWith("http") || aTag.attr("href").contains(TAG_XCOLOR)) {
						aTag.replaceWith(Jsoup.parse(
								"<font>" + SPLIT_3 + TAG_A
										+ aTag.attr("href") + SPLIT_4
										+ aTag.text() + SPLIT_3 + "</font>")
								.select("font").first());
					} else {
						aTag.replaceWith(Jsoup
								.parse("<font>" + SPLIT_3 + aTag.text()
										+ SPLIT_3 + "</font>").select("font")
								.first());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Elements that contain an iframe or image are left as tags, because text() would drop
		// that content; fromHtml later strips the tag itself.
		for (Element bTag : doc.select("b")) {
			try {
				if (!bTag.outerHtml().contains("iframe")
						&& !bTag.outerHtml().contains("<img"))
					bTag.replaceWith(Jsoup.parse(
							"<font>" + SPLIT_3 + TAG_B + bTag.text() + SPLIT_3
									+ "</font>").select("font").first());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (Element bTag : doc.select("strong")) {
			try {
				if (!bTag.outerHtml().contains("iframe")
						&& !bTag.outerHtml().contains("<img"))
					bTag.replaceWith(Jsoup.parse(
							"<font>" + SPLIT_3 + TAG_B + bTag.text() + SPLIT_3
									+ "</font>").select("font").first());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (Element bTag : doc.select("i")) {
			try {
				if (!bTag.outerHtml().contains("iframe")
						&& !bTag.outerHtml().contains("<img"))
					bTag.replaceWith(Jsoup.parse(
							"<font>" + SPLIT_3 + TAG_I + bTag.text() + SPLIT_3
									+ "</font>").select("font").first());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (Element bTag : doc.select("em")) {
			try {
				if (!bTag.outerHtml().contains("iframe")
						&& !bTag.outerHtml().contains("<img"))
					bTag.replaceWith(Jsoup.parse(
							"<font>" + SPLIT_3 + TAG_I + bTag.text() + SPLIT_3
									+ "</font>").select("font").first());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (Element table : doc.select("table")) {
			// Only tables outside any other table are converted here, also inside a div or other
			// container. Nested tables are handled inside getTable, which detaches them.
			if (table.parent() != null && !table.parents().is("table")) {
				table.replaceWith(Jsoup.parse(getTable(table)).select("div")
						.first());
			}
		}

		for (Element img : doc.select("img")) {
			img.replaceWith(Jsoup.parse(
					"<div>" + SPLIT_1 + TAG_IMAGE + img.attr("src") + SPLIT_1
							+ "</div>").select("div").first());
		}

		for (Element frame : doc.select("iframe")) {
			frame.replaceWith(Jsoup.parse(
					"<div>" + SPLIT_1 + TAG_FRAME + frame.attr("src") + SPLIT_1
							+ "</div>").select("div").first());
		}

		return doc.outerHtml().replaceAll("&lt;#root&gt;", "");
	}

	/**
	 * Any exception while cleaning or splitting is printed, and the controls collected so far are
	 * returned. A failure therefore gives a partial or empty list instead of an exception.
	 */
	public static final ArrayList<NativeControl> getNativeControls(
			Context context, String dataHtml) {
		ArrayList<NativeControl> data = new ArrayList<NativeControl>();
		try {
			String html = Html.fromHtml(getCleanHtml(dataHtml)).toString();
			addNativeControls(context, data, html, SPLIT_1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Pieces that are empty once SPLIT_3 markers are removed are skipped. With SPLIT_1, a text
	 * piece is split further at newlines into one NativeText per line; with any other separator it
	 * stays a single NativeText.
	 */
	public static final void addNativeControls(Context context,
			ArrayList<NativeControl> data, String html, String toSplit) {

		for (String textData : html.split(toSplit)) {

			NativeControl c = null;
			textData = textData.trim();
			if (textData.replaceAll(SPLIT_3, "").length() > 0) {
				switch (getType(textData)) {
				case TABLE:
					c = new NativeTable(context, textData);
					break;
				case IMAGE:
					c = new NativeImage(context, textData);
					break;
				case FRAME:
					c = new NativeFrame(context, textData);
					break;
				case TEXT:
					if (toSplit.equals(SPLIT_1)) {
						for (String line : textData.split("\n")) {
							if (line.replaceAll(SPLIT_3, "").length() > 0) {
								NativeText txt = new NativeText(context, line);
								// A line whose source is empty is not added, but plusData still
								// runs with the list.
								if (txt.getSource().length() > 0)
									data.add(txt);
								txt.plusData(data);
							}
						}
					} else {
						c = new NativeText(context, textData);
					}
					break;
				default:
					break;
				}
			}

			if (c != null) {
				// With SPLIT_2, a control is kept even if its source is empty; with other
				// separators, empty controls are dropped.
				if (toSplit.equals(SPLIT_2) || c.getSource().length() > 0)
					data.add(c);
				if (c instanceof NativeText) {
					((NativeText) c).plusData(data);
				}
			}
		}
	}
}
