/*
 * Parses a tagged source string into a grid of native controls laid out in a GridLayout inside a
 * RelativeLayout. The constructor splits the source into rows and cells, builds each cell's
 * controls through NativeHelper, and sets the column count to the widest row before building the
 * view. getNative derives the TableType from where the first image sits, sizes every cell from the
 * screen width and column count, and forwards cell link clicks to this table's listener.
 * setPadding, setTheme and updateTextSize later adjust the cells and the text collected during
 * that build.
 */
package dn.library.news.control;

import static dn.library.news.Defaults.SPLIT_2;
import static dn.library.news.Defaults.TAG_COLUMN;
import static dn.library.news.Defaults.TAG_ROW;
import static dn.library.news.Defaults.TAG_TABLE;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import dn.library.news.ILinkListener;
import dn.library.news.NativeHelper;
import dn.library.news.R;
import dn.library.news.TextSizeManager;
import dn.library.news.option.ImageType;
import dn.library.news.option.TableTheme;
import dn.library.news.option.TableType;
import dn.library.utility.DNUtility;
import dn.library.utility.model.Size;

import java.util.ArrayList;

public class NativeTable extends NativeControl<RelativeLayout> {
    /**
     * Rows in source order; a row that produced no control is left out.
     */
    private ArrayList<ArrayList<NativeControl>> mDataRow;
    /**
     * Control count of the widest row, which divides the screen width in every cell width.
     */
    private int mColumns;
    private GridLayout mContainer;
    /**
     * Text cells collected by getNative so their text size can be updated later.
     */
    private ArrayList<NativeText> mTexts;

    private TableTheme mTheme = TableTheme.NORMAL;
    private TableType mType = TableType.TEXT;
    private boolean mHasVideo;
    private Size mScreenSize;

    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    public NativeTable(Context context, String source) {
        super(context, source);
        mScreenSize = Size.getScreenSize((Activity) context);
        mSource = source.replaceAll(TAG_TABLE, "");

        mDataRow = new ArrayList<>();
        mTexts = new ArrayList<>();
        // split treats TAG_ROW and TAG_COLUMN as regular expressions, and each piece is trimmed
        // before parsing.
        String[] itemsRow = mSource.split(TAG_ROW);
        mColumns = 0;
        for (String itemRow : itemsRow) {
            ArrayList<NativeControl> row = new ArrayList<>();
            String[] itemsCol = itemRow.trim().split(TAG_COLUMN);
            for (String itemCol : itemsCol) {
                NativeHelper.addNativeControls(context, row, itemCol.trim(), SPLIT_2);
            }
            if (row.size() > 0) {
                mDataRow.add(row);
                // Example: rows with 1 and 3 controls give mColumns = 3. If no row produces a
                // control, mColumns stays 0.
                mColumns = Math.max(mColumns, row.size());
            }
        }
        getNative();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Stored so getNative and later calls can hand the requested horizontal padding to text
        // cells on tablets.
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;

        try {
            // An image-top table drops its own horizontal padding so the top image can span the
            // full width, and passes that padding to the text cells instead.
            super.setPadding(mType == TableType.HAS_IMAGE_TOP ? 0 : left, top, mType == TableType.HAS_IMAGE_TOP ? 0 : right, bottom);

            // mDataRow is still null if this runs before the constructor body assigns it, such as
            // from a superclass constructor. Any exception in here is printed and ignored.
            if (mDataRow != null) {
                for (ArrayList<NativeControl> row : mDataRow) {
                    for (NativeControl c : row) {
                        if (c instanceof NativeText) {
                            // Example: a screen width of 1080, left and right padding of 40 each
                            // and 2 columns give (1080 - 80) / 2 = 500 pixels per spanned column.
                            c.getNative().getLayoutParams().width = (int)((mScreenSize.width - mPaddingLeft - mPaddingRight) / mColumns * c.getColSpan());
                            c.setPadding(
                                    DNUtility.isTablet() && mType == TableType.HAS_IMAGE_TOP ? mPaddingLeft + DNUtility.dpToPixel(20) : DNUtility.dpToPixel(10),
                                    mType == TableType.HAS_IMAGE_LEFT ? 0 : DNUtility.dpToPixel(5),
                                    DNUtility.isTablet() && mType == TableType.HAS_IMAGE_TOP ? mPaddingRight + DNUtility.dpToPixel(20) : DNUtility.dpToPixel(10),
                                    mType == TableType.HAS_IMAGE_LEFT ? 0 : DNUtility.dpToPixel(5)
                            );
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //update theme
    public void setTheme(TableTheme mTheme) {
        this.mTheme = mTheme;
        try {
            if (mContainer != null) {

                // BORDER borders the container and every cell. Other themes keep a white
                // container, with NEAR_GRAY cells filled light grey and the rest white.
                if (this.mTheme == TableTheme.BORDER) {
                    mContainer.setBackgroundResource(R.drawable.border);
                } else {
                    mContainer.setBackgroundColor(Color.WHITE);
                }
                for (int i = 0; i < mContainer.getChildCount(); i++) {
                    View view = mContainer.getChildAt(i);

                    switch (this.mTheme) {
                        case BORDER:
                            view.setBackgroundResource(R.drawable.border);
                            break;

                        case NEAR_GRAY:
                            view.setBackgroundColor(Color.parseColor("#F4F4F4"));
                            break;

                        default:
                            view.setBackgroundColor(Color.WHITE);
                            break;
                    }
                }
            }
            updateTextFromTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTextSize() {
        for (NativeText text : mTexts) {
            // Each text's update is posted to run 10 ms later instead of at once.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (text != null) {
                        text.updateTextSize();
                    }
                }
            }, 10);
        }
    }

    public TableType getType() {
        return mType;
    }

    /**
     * The text colour depends on the table type, not on the theme: the thumbnail colour for
     * image-top tables and the normal colour otherwise.
     */
    private void updateTextFromTheme() {
        for (ArrayList<NativeControl> row : mDataRow) {
            for (NativeControl c : row) {
                if (c instanceof NativeText) {
                    if (mType == TableType.HAS_IMAGE_TOP) {
                        ((NativeText) c).setTextColor(NativeText.getTextColorThumbnail());
                    } else {
                        ((NativeText) c).setTextColor(NativeText.getTextColorNormal());
                    }
                }
            }
        }
    }

    @Override
    public RelativeLayout getNative() {
        if (mNative == null) {
            mNative = new RelativeLayout(mContext);

            mContainer = new GridLayout(mContext);
            mContainer.setColumnCount(mColumns);
            mContainer.setId(R.id.dn_container);

            // Only the first image met in row-major order decides the type and the video flag. At
            // the first cell of a one-cell first row the table becomes HAS_IMAGE_TOP, at the first
            // cell of a wider row HAS_IMAGE_LEFT, and anywhere else TEXT. A table with no image
            // stays TEXT.
            boolean isAcceptedSetType = true;
            for (int i = 0; i < mDataRow.size(); i++) {
                ArrayList<NativeControl> row = mDataRow.get(i);
                for (int j = 0; j < row.size(); j++) {
                    NativeControl c = row.get(j);
                    if (isAcceptedSetType && c instanceof NativeImage) {
                        if (!mHasVideo) {
                            ImageType iType = ((NativeImage) c).getImageType();
                            mHasVideo = iType == ImageType.HAS_VIDEO_ICON_CENTER || iType == ImageType.HAS_VIDEO_ICON_LEFT;
                        }
                        isAcceptedSetType = false;

                        if (i == 0 && j == 0) {
                            if (row.size() == 1) {
                                mType = TableType.HAS_IMAGE_TOP;
                            } else {
                                mType = TableType.HAS_IMAGE_LEFT;
                            }
                        } else {
                            mType = TableType.TEXT;
                        }
                    }

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, c.getRowSpan());
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, c.getColSpan());
                    // Example: on a 1080-pixel screen with 3 columns, a cell spanning 2 columns
                    // gets 360 * 2 = 720 pixels.
                    layoutParams.width = (int) ((mScreenSize.width / mColumns) * c.getColSpan());
                    layoutParams.setGravity(Gravity.FILL_VERTICAL);
                    c.setLayout(layoutParams);

                    // The table's listener is read at click time, so a listener set after the
                    // build still receives cell clicks.
                    c.setLinkClickedListener(new ILinkListener() {
                        @Override
                        public void onLinkClicked(View view, String link) {
                            if (mListener != null) {
                                mListener.onLinkClicked(view, link);
                            }
                        }
                    });

                    // Only an image in the first cell yields an image type, so every text cell
                    // already sees the final mType here. On tablets in image-top tables the text
                    // gets the stored padding plus 20 dp per side, otherwise 10 dp. Image-left
                    // tables get no vertical padding, others 5 dp.
                    if (c instanceof NativeText || c instanceof NativeContact) {
                        c.setPadding(
                                DNUtility.isTablet() && mType == TableType.HAS_IMAGE_TOP ? mPaddingLeft + DNUtility.dpToPixel(20) : DNUtility.dpToPixel(10),
                                mType == TableType.HAS_IMAGE_LEFT ? 0 : DNUtility.dpToPixel(5),
                                DNUtility.isTablet() && mType == TableType.HAS_IMAGE_TOP ? mPaddingRight + DNUtility.dpToPixel(20) : DNUtility.dpToPixel(10),
                                mType == TableType.HAS_IMAGE_LEFT ? 0 : DNUtility.dpToPixel(5)
                        );
                        ((NativeText) c).setTextSize(TextSizeManager.SizeType.INSIDE_TABLE);
                        mTexts.add((NativeText) c);
                    }

                    mContainer.addView(c.getNative());
                }
            }

            // The grid takes the full screen width and wraps its height.
            mContainer.setLayoutParams(new RelativeLayout.LayoutParams((int) mScreenSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            mNative.addView(mContainer);
        }

        return super.getNative();
    }
}
