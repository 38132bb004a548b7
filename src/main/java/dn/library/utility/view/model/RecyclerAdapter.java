/*
 * Base RecyclerView adapter that also feeds a sticky-headers decoration. Subclasses supply the
 * item count and the layouts, and through getItemAt they supply the IGroupItem whose header id
 * groups rows. Each item and header view holds a child with id dn_container. That child is
 * stretched to the screen width minus its parent's padding, for vertical types and for every
 * header. updateViewAt marks one position. Its container is rebuilt from a fresh inflation the
 * next time that position is bound, and then the mark is cleared.
 */
package dn.library.utility.view.model;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import dn.library.utility.R;
import dn.library.utility.model.Size;

public abstract class RecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private LayoutInflater              layoutInflater;
    /**
     * -99 matches no adapter position, so no rebuild happens until updateViewAt sets a real one.
     */
    private int                         mPositionToChanged = -99;
    private Size                        screenSize;
    private RecyclerType                recyclerType;

    public RecyclerAdapter(Activity activity, RecyclerType type) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.screenSize     = Size.getScreenSize(activity);
        this.recyclerType   = type;
    }

    /**
     * Only records the position; nothing changes until RecyclerView binds that position again, for
     * example after notifyItemChanged.
     */
    public void         updateViewAt(int pos){mPositionToChanged = pos;}
    public RecyclerType getType()            {return recyclerType;}

    /**
     * Subclasses must override this, since -1 is not a layout resource and inflating it fails.
     */
    public int getItemViewLayout(int viewType)   {return -1;}
    public int getHeaderViewLayout()             {return -1;}
    /**
     * Each position is its own view type, so onCreateViewHolder receives the position as viewType,
     * and a holder is only reused for the same position.
     */
    public int getItemViewType(int position)     {return position;}
    public long getItemId(int position)          {return position;}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(mPositionToChanged == position) {
            ViewGroup holderView = (ViewGroup) viewHolder.itemView;
            ViewGroup.LayoutParams lp = holderView.findViewById(R.id.dn_container).getLayoutParams();

            ViewGroup newView = (ViewGroup) this.layoutInflater.inflate(getItemViewLayout(position), null);
            View newContainer = newView.findViewById(R.id.dn_container);
            // Detaches the new container from its inflated root, because Android refuses to add a
            // view that still has a parent. This works when dn_container is a direct child of that
            // root.
            newView.removeAllViews();
            // Reuses the old container's layout params so the swapped-in view keeps the size the
            // holder already had.
            newContainer.setLayoutParams(lp);

            holderView.removeAllViews();
            holderView.addView(newContainer);

            // Clears the mark so later binds of this position keep the rebuilt view.
            mPositionToChanged = -99;
        }
        // HORIZONTAL and GRID items keep their layout width; only the vertical kinds fill the
        // screen.
        if (
                this.recyclerType == RecyclerType.VERTICAL ||
                this.recyclerType == RecyclerType.VERTICAL_HEADER)
            fitItemWidth(viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this.layoutInflater.inflate(getItemViewLayout(viewType), null));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        fitItemWidth(viewHolder);
    }

    /**
     * Example: a 1080-pixel screen with parent padding of 16 left and 16 right gives the container
     * a width of 1048. The parent is the container's own parent inside the item, not the
     * RecyclerView.
     */
    private void fitItemWidth(RecyclerView.ViewHolder viewHolder) {
        View view = viewHolder.itemView.findViewById(R.id.dn_container);
        try {
            int width = (int) this.screenSize.width;
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                width -= parent.getPaddingLeft() + parent.getPaddingRight();
            }
            view.getLayoutParams().width = width;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(this.layoutInflater.inflate(getHeaderViewLayout(), null));
    }

    @Override
    public long getHeaderId(int position) {
        // With the default getItemAt returning null, every row gets header id 0 and falls under a
        // single header.
        return getItemAt(position) != null ? getItemAt(position).getHeaderId() : 0;
    }

    @Override
    public abstract int getItemCount();
    public IGroupItem getItemAt(int position)     {return null;}
    public int        getSpanSize(){return 1;}

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View view) {
            super(view);
        }
    }
}
