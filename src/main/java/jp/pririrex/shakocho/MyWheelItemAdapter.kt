/*
 * Feeds a list of WheelActivity.WheelItem entries into a RecyclerView, showing each wheel bitmap,
 * its reflection bitmap and an indicator for items flagged isOriginal. A click listener is
 * attached once per created view. On a click it turns the view into an adapter position through
 * the RecyclerView reference held between attach and detach. It then passes that position to the
 * supplied ItemClickListener.
 */
package jp.pririrex.shakocho

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MyWheelItemAdapter(
    private val context: Context,
    private val itemClickListener: MyWheelItemAdapter.RecyclerViewHolder.ItemClickListener,
    private val itemList: List<WheelActivity.WheelItem>
) : RecyclerView.Adapter<MyWheelItemAdapter.RecyclerViewHolder>() {
    /**
     * Set only while the adapter is attached; clicks that arrive while it is null are dropped.
     */
    private var mRecyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // RecyclerView の参照を保存する
        mRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // RecyclerView の参照を取り除く
        mRecyclerView = null
    }

    override fun onBindViewHolder(
        holder: RecyclerViewHolder,
        position: Int
    ) {
        holder.itemImageView.setImageBitmap(itemList[position].wheelBmp)
        holder.itemMirrorImageView.setImageBitmap(itemList[position].wheelReflectBmp)

        // GONE is set explicitly so a recycled holder does not keep the indicator from an earlier
        // item.
        holder.originalIndex.visibility =
            if (itemList[position].isOriginal) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.wheel_item, parent, false)
        // The position is looked up at click time, not captured here, because the same view is
        // rebound to different items as it is recycled.
        itemView.setOnClickListener(View.OnClickListener { v: View ->
            if (mRecyclerView != null) {
                itemClickListener.onItemClick(v, mRecyclerView!!.getChildAdapterPosition(v))
            }
        })
        return RecyclerViewHolder(itemView)
    }

    class RecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemImageView: ImageView = view.findViewById(R.id.itemImageView)
        val itemMirrorImageView: ImageView = view.findViewById(R.id.itemMirrorImageView)
        val originalIndex: TextView = view.findViewById(R.id.wheelOriginalIndex)
        interface ItemClickListener {
            fun onItemClick(view: View, position: Int)
        }
    }

}
