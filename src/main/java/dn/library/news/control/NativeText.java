/*
 * Turns a tagged text string into a LinearLayout holding one MTextView, building the view once
 * from the constructor through getNative. getNative strips a right-align prefix and row/column
 * span markers, splits the rest on SPLIT_3, and sorts each piece by its leading tag into link,
 * bold, italic or plain text. It appends each piece to a SpannableStringBuilder and records where
 * each link starts, then puts HyperLink spans at those offsets. Image URLs found in link pieces
 * become NativeImage controls, which plusData hands to a parent list. Colors, typeface and special
 * texts are static, so they are shared by every instance.
 */
package dn.library.news.control;

import static dn.library.news.Defaults.ALIGN_RIGHT;
import static dn.library.news.Defaults.SPLIT_3;
import static dn.library.news.Defaults.SPLIT_4;
import static dn.library.news.Defaults.TAG_A;
import static dn.library.news.Defaults.TAG_B;
import static dn.library.news.Defaults.TAG_COL_SPAN;
import static dn.library.news.Defaults.TAG_I;
import static dn.library.news.Defaults.TAG_ROW_SPAN;
import static dn.library.news.Defaults.TAG_XCOLOR;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dn.library.news.ILinkListener;
import dn.library.news.NativeHelper;
import dn.library.news.R;
import dn.library.news.TextSizeManager;
import dn.library.news.option.TextFormat;
import dn.library.utility.DNUtility;

import java.util.ArrayList;

/**
 * A NativeControl whose view is a LinearLayout wrapping a single MTextView.
 */
public class NativeText extends NativeControl<LinearLayout> {

	// controls pulled out of the text (e.g. images), handed to the parent via plusData
	private ArrayList<NativeControl> mOtherData;

	/**
	 * Default colors shared by all instances; the static setters change them for every control
	 * that applies a color later.
	 */
	private static int TEXT_COLOR_NORMAL = Color.parseColor("#3C3C3C");
	private static int TEXT_COLOR_THUMBNAIL = Color.parseColor("#7A7A7A");
	private static int TEXT_COLOR_SPECIAL = Color.parseColor("#4B4B4B");
	private static int TEXT_COLOR_TITLE = Color.parseColor("#212121");
	private static int TEXT_COLOR_LEAD = Color.parseColor("#585858");
	private static int TEXT_COLOR_TIME = Color.parseColor("#888888");

	// text được đưa vào list này sẽ dùng màu TEXT_COLOR_SPECIAL
	private static ArrayList<String> SPECIAL_TEXTS;

	/**
	 * Null keeps the view's default typeface; it is read only while getNative builds a view.
	 */
	private static Typeface CUSTOM_TYPEFACE = null;

	/**
	 * Created in getNative, which the constructor calls, so it is set before any setter or factory
	 * method runs.
	 */
	protected MTextView mTextView;

	/**
	 * Decides both color and size; getNative may switch it to SPECIAL before applying it.
	 */
	private TextSizeManager.SizeType mSizeType = TextSizeManager.SizeType.NORMAL;

	public NativeText(Context context, String source) {
		super(context, source);

		// Every occurrence of the tag is removed from the text, and the tag is set before
		// getNative so the layout gets it and relevant links get their styling.
		if (source.contains(RELEVANT_TEXT_TAG)) {
			setTag(RELEVANT_TEXT_TAG);
			mSource = source.replace(RELEVANT_TEXT_TAG, "");
		}
		mOtherData = new ArrayList<>();

		getNative();
	}

	public static void setTypeFace(Typeface typeface) {
		CUSTOM_TYPEFACE = typeface;
	}

	public static int getTextColorNormal() {
		return TEXT_COLOR_NORMAL;
	}

	public static int getTextColorThumbnail() {
		return TEXT_COLOR_THUMBNAIL;
	}

	public static int getTextColorSpecial() {
		return TEXT_COLOR_SPECIAL;
	}

	public static int getTextColorTitle() {
		return TEXT_COLOR_TITLE;
	}

	public static int getTextColorLead() {
		return TEXT_COLOR_LEAD;
	}

	public static int getTextColorTime() {
		return TEXT_COLOR_TIME;
	}

	public static void setTextColorNormal(int textColorNormal) {
		TEXT_COLOR_NORMAL = textColorNormal;
	}

	public static void setTextColorThumbnail(int textColorThumbnail) {
		TEXT_COLOR_THUMBNAIL = textColorThumbnail;
	}

	public static void setTextColorSpecial(int textColorSpecial) {
		TEXT_COLOR_SPECIAL = textColorSpecial;
	}

	public static void setTextColorTitle(int textColorTitle) {
		TEXT_COLOR_TITLE = textColorTitle;
	}

	public static void setTextColorLead(int textColorLead) {
		TEXT_COLOR_LEAD = textColorLead;
	}

	public static void setTextColorTime(int textColorTime) {
		TEXT_COLOR_TIME = textColorTime;
	}

	/**
	 * Khi mảng chuỗi specialTexts khác null thì bất kỳ chuỗi nào khớp với chuỗi
	 * text của control sẽ có màu là TEXT_COLOR_SPESIAL Khi mảng chuỗi
	 * specialTexts rỗng (tương đương setSpecialTexts(null)) thì sẽ xóa các
	 * phần tử trong mảng, và không chỉnh màu text của cotrol
	 * 
	 * @param specialTexts
	 */
	public static void setSpecialTexts(String... specialTexts) {
		// Each call replaces the list. A null or empty argument leaves it empty, so no text
		// matches. Only views built afterwards are checked.
		SPECIAL_TEXTS = new ArrayList<>();

		if (specialTexts != null) {
			for (String text : specialTexts) {
				SPECIAL_TEXTS.add(text);
			}
		}
	}

	/**
	 * Set text size and color
	 * 
	 * @param type
	 */
	public void setTextSize(TextSizeManager.SizeType type) {
		mSizeType = type;
		// Color is picked by type. The default case leaves the color as it is but still updates
		// the size.
		switch (mSizeType) {
		case NORMAL:
			mTextView.setTextColor(TEXT_COLOR_NORMAL);
			break;
		case INSIDE_TABLE:
			mTextView.setTextColor(TEXT_COLOR_THUMBNAIL);
			break;
		case SPECIAL:
			mTextView.setTextColor(TEXT_COLOR_SPECIAL);
			break;
		case TITLE:
			mTextView.setTextColor(TEXT_COLOR_TITLE);
			break;
		case LEAD:
			mTextView.setTextColor(TEXT_COLOR_LEAD);
			break;
		case TIME:
			mTextView.setTextColor(TEXT_COLOR_TIME);
			break;
		default:
			break;
		}

		updateTextSize();
	}

	/**
	 * Set text color of TextView
	 * 
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		if (mTextView != null) {
			mTextView.setTextColor(textColor);
		}
	}

	/**
	 * Add other data to parent controller
	 * 
	 * @param bigData
	 */
	public void plusData(ArrayList<NativeControl> bigData) {
		// mOtherData is filled while getNative parses image URLs, so this is empty for text
		// without them.
		for (NativeControl c : mOtherData) {
			bigData.add(c);
		}
	}

	@Override
	public void updateTextSize() {
		if (mTextView != null) {
			// The size comes from TextSizeManager for the current type, so calling this again
			// after a size change restyles the view.
			mTextView.setTextSize(TextSizeManager.getSizeWithType(mSizeType));
		}
	}

	public static NativeText getTitleView(Context context, String content) {
		NativeText text = new NativeText(context, content);
		text.setTextSize(TextSizeManager.SizeType.TITLE);
		return text;
	}

	public static NativeText getLeadView(Context context, String content) {
		// Prefixing TAG_B makes the first SPLIT_3 piece parse as BOLD.
		NativeText text = new NativeText(context, TAG_B + content);
		text.setTextSize(TextSizeManager.SizeType.LEAD);
		return text;
	}

	public static NativeText getTimeView(Context context, String content) {
		NativeText text = new NativeText(context, content);
		text.setTextSize(TextSizeManager.SizeType.TIME);
		return text;
	}

	public static String getXColorHyperlink(String url, String content,
			String color, boolean rawHtml) {
		// Both forms put color + TAG_XCOLOR + url where getNative's LINK case reads the link, as
		// part 0 when the marker form is split on SPLIT_4, with content as part 1.
		return rawHtml ? "<a href=\"" + color + TAG_XCOLOR + url + "\">"
				+ content + "</a>" : TAG_A + color
				+ TAG_XCOLOR + url + SPLIT_4 + content;
	}

	@Override
	public LinearLayout getNative() {
		// Builds only on the first call, while mNative is still null.
		if (mNative == null) {
			mNative = new LinearLayout(mContext);

			if (getTag() != null) {
				mNative.setTag(getTag());
			}

			mTextView = new MTextView(mContext);
			mTextView.setId(R.id.dn_container);
			mTextView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// This size is temporary; setTextSize at the end of the build replaces it.
			mTextView.setTextSize(10);
			mTextView.setLineSpacing(DNUtility.dpToPixel(3), 1.0f);

			mNative.addView(mTextView);

			if (CUSTOM_TYPEFACE != null) {
				mTextView.setTypeface(CUSTOM_TYPEFACE);
			}

			if (mSource.startsWith(ALIGN_RIGHT)) {
				// Removes every occurrence, not only the leading one.
				mSource = mSource.replaceAll(ALIGN_RIGHT, "");
				mTextView.setGravity(Gravity.RIGHT);
			}

			// table merge
			int rowSpan = 1;
			int colSpan = 1;

			if (mSource.contains(TAG_ROW_SPAN)) {
				// The span is the first piece exactly one character long from the first marker on,
				// so only 1 to 9 are read and the cell text before it never is. For example,
				// "x-rs-3-rs-" gives 3. If no piece qualifies, the span stays 1.
				String[] pieces = mSource.substring(mSource.indexOf(TAG_ROW_SPAN)).split(TAG_ROW_SPAN);
				for (String piece : pieces) {
					if (piece.length() == 1) {
						rowSpan = Integer.parseInt(piece);
						break;
					}
				}

				mSource = mSource.replace(NativeHelper.rowSpan(rowSpan), "");
			}

			// Column span is read the same way as row span, and its marker is removed the same
			// way.
			if (mSource.contains(TAG_COL_SPAN)) {
				String[] pieces = mSource.substring(mSource.indexOf(TAG_COL_SPAN)).split(TAG_COL_SPAN);
				for (String piece : pieces) {
					if (piece.length() == 1) {
						colSpan = Integer.parseInt(piece);
						break;
					}
				}

				mSource = mSource.replace(NativeHelper.colSpan(colSpan), "");
			}

			// table merge - end

			setRowSpan(rowSpan);
			setColSpan(colSpan);

			// Pieces are taken before SPLIT_3 is replaced. The spaced copy is used only for the
			// emptiness check and is later overwritten with the displayed text.
			String[] data = mSource.split(SPLIT_3);
			mSource = mSource.replaceAll(SPLIT_3, " ");

			// Blank text sets no content, but setTextSize below still applies color and size.
			if (mSource.trim().length() > 0) {
				SpannableStringBuilder builder = new SpannableStringBuilder();

				ArrayList<HyperLink> hyperLinks = new ArrayList<>();
				// Where each link's text starts in the builder, in the order of hyperLinks.
				ArrayList<Integer> linkStarts = new ArrayList<>();

				for (int i = 0; i < data.length; i++) {
					String text = data[i];
					final String textTrimming = text.trim();
					// Bold and italic pieces look at the next piece to decide whether a trailing
					// space is added.
					String nextTextTrimming = "";
					if (i + 1 < data.length) {
						nextTextTrimming = data[i + 1].trim();
					}

					if (textTrimming.length() > 0) {
						switch (getTextType(textTrimming)) {
						case LINK:
							final String textNonFormat = textTrimming
									.replaceAll(TAG_A, "")
									.replaceAll(TAG_B, "")
									.replaceAll(TAG_I, "");

							String[] linkParts = textNonFormat
									.split(SPLIT_4);

							// A real link needs exactly two parts, link and display text, with
							// non-blank text. Anything else falls to the else branch.
							if (linkParts.length == 2
									&& linkParts[1].trim().length() > 0) {

								ILinkListener linkListener = new ILinkListener() {

									@Override
									public void onLinkClicked(View view,
											String link) {
										if (mListener != null) {
											mListener.onLinkClicked(mNative,
													link);
										}
									}
								};

								HyperLink hyperLink = new HyperLink(
										linkListener, linkParts[0], linkParts[1]);

								hyperLinks.add(hyperLink);

								// A separating space goes in only when the builder already has
								// non-blank text. The start is recorded after that space, so the
								// span covers just the link text.
								builder.append(builder.toString().trim()
										.length() == 0 ? "" : " ");
								linkStarts.add(builder.length());
								builder.append(linkParts[1] + " ");

								// Relevant text also gives the whole view the URL and listener,
								// and colors the link like normal text.
								if (getTag() != null
										&& getTag().equals(RELEVANT_TEXT_TAG)) {
									mTextView.setLinkUrl(linkParts[0]);
									mTextView.setLinkListener(linkListener);
									// Masking drops alpha: 0xFF3C3C3C becomes "#3C3C3C".
									hyperLink.setColor(String.format("#%06X",
											(0xFFFFFF & getTextColorNormal())));
								}
							} else {
								// Pieces without a valid display text are kept only when, with
								// markers removed, they start with "http" or "file". Otherwise
								// they add nothing to the view.
								String cleanText = textTrimming
										.replaceAll(SPLIT_4, "")
										.replaceAll(TAG_A, "");

								// remove url link from real source
								mSource = mSource
										.replaceAll(SPLIT_4, "")
										.replaceAll(TAG_A, "")
										.trim();

								if (cleanText.trim().length() > 0
										&& (cleanText.trim().startsWith("http") || cleanText
												.trim().startsWith("file"))) {

									// An http URL ending, in any case, in jpg, jpeg, gif or png
									// becomes a separate NativeImage. Any other http URL becomes a
									// "Xem thêm" link. A file URL is appended as plain text.
									if (cleanText.startsWith("http")) {
										// plain url becomes a "Xem thêm" link,
										// image url becomes a separate image control

										if (!cleanText.toLowerCase().endsWith(
												"jpg")
												&& !cleanText
														.toLowerCase()
														.endsWith("jpeg")
												&& !cleanText.toLowerCase()
														.endsWith("gif")
												&& !cleanText.toLowerCase()
														.endsWith("png")) {
											// create Xem thêm link
											hyperLinks
													.add(new HyperLink(
															new ILinkListener() {

																@Override
																public void onLinkClicked(
																		View view,
																		String link) {
																	if (mListener != null) {
																		mListener
																				.onLinkClicked(
																						mNative,
																						link);
																	}
																}
															}, cleanText,
															"Xem thêm"));

											// Plus one skips the leading space of " Xem thêm ", so
											// the span starts on the "X".
											linkStarts.add(builder.length() + 1);
											builder.append(" Xem thêm ");
										} else {
											// remove image url from real source
											// and move the image to other data
											mSource = mSource.replace(
													cleanText, "").trim();

											mOtherData
													.add(new NativeImage(
															mContext, cleanText));
										}
									} else {
										builder.append(cleanText);
									}

								}
							}
							break;

						case BOLD:
							// Html.fromHtml turns the piece into bold text. A non-breaking space
							// goes before it unless the builder is empty, and after it unless the
							// next piece is empty or starts with "." or ",".
							builder.append((Html
									.fromHtml((builder.length() == 0 ? ""
											: "&nbsp;")
											+ "<b>"
											+ textTrimming.replaceAll(
													TAG_B, "")
											+ "</b>"
											+ (nextTextTrimming.length() == 0
													|| nextTextTrimming
															.startsWith(".")
													|| nextTextTrimming
															.startsWith(",") ? ""
													: "&nbsp;"))));
							break;
						// Same spacing rule as bold, with TAG_I removed and italic applied.
						case ITALIC:
							builder.append((Html
									.fromHtml((builder.length() == 0 ? ""
											: "&nbsp;")
											+ "<i>"
											+ textTrimming.replaceAll(
													TAG_I, "")
											+ "</i>"
											+ (nextTextTrimming.length() == 0
													|| nextTextTrimming
															.startsWith(".")
													|| nextTextTrimming
															.startsWith(",") ? ""
													: "&nbsp;"))));
							break;
						default:
							// Kept apart from what is built like the cases above: no space at the
							// start, after a space, or before text that starts with "." or ",".
							builder.append(builder.length() == 0
									|| Character.isSpaceChar(builder.charAt(builder.length() - 1))
									|| textTrimming.startsWith(".")
									|| textTrimming.startsWith(",") ? "" : " ");
							builder.append(textTrimming);
							break;
						}
					}
				}

				for (int i = 0; i < hyperLinks.size(); i++) {
					// Each span goes on the text that was appended for its link.
					HyperLink hyperLink = hyperLinks.get(i);
					int index = linkStarts.get(i);
					// The span ends at start plus the link text length. For example, "Hi "
					// followed by link text "News" gives 3 to 7.
					builder.setSpan(hyperLink, index,
							index + hyperLink.getText().length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}

				mTextView.setText(builder, TextView.BufferType.SPANNABLE);
				// LinkMovementMethod lets the link spans in the text react to touches.
				mTextView.setMovementMethod(LinkMovementMethod.getInstance());

				// From here on the source holds the displayed text, which the special-text check
				// compares against.
				mSource = mTextView.getText().toString().trim();

				// Needs an exact match with the trimmed displayed text. SPECIAL is then applied by
				// setTextSize just below.
				if (SPECIAL_TEXTS != null && SPECIAL_TEXTS.contains(mSource)) {
					mSizeType = TextSizeManager.SizeType.SPECIAL;
				}
			}
			setTextSize(mSizeType);
		}
		return super.getNative();
	}

	private TextFormat getTextType(String text) {
		// The first matching prefix wins, checked as link, then bold, then italic. So a piece
		// starting with the link tag is a link even if it also has bold or italic tags.
		return text.startsWith(TextFormat.LINK.getTag()) ? TextFormat.LINK
				: text.startsWith(TextFormat.BOLD.getTag()) ? TextFormat.BOLD
						: text.startsWith(TextFormat.ITALIC.getTag()) ? TextFormat.ITALIC
								: TextFormat.NORMAL;
	}
}
