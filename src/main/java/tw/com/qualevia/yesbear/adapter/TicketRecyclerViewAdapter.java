/*
 * Shows a list of Ticket objects as RecyclerView rows, each styled by the ticket's exchange and
 * gift flags. Callers hand over the list through updateData, which redraws every row; until then
 * the adapter reports zero rows. Each row's ViewHolder forwards clicks to the shared
 * OnRecyclerViewItemClickListener with the row's current adapter position. Gift rows also read the
 * stored gift-exchange flag from UserConfig each time they are bound.
 */
package tw.com.qualevia.yesbear.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tw.com.qualevia.yesbear.OnRecyclerViewItemClickListener;
import tw.com.qualevia.yesbear.R;
import tw.com.qualevia.yesbear.database.UserConfig;
import tw.com.qualevia.yesbear.kay.bean.Ticket;

public class TicketRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Ticket> mDataList;
    private List<String> recyclerViewMachineNumberDatas;
    private List<String> recyclerViewBluetoothSerialNumberDatas;
    private List<String> recyclerViewWhetherToSendDatas;

    private OnRecyclerViewItemClickListener mListener;

    private LayoutInflater layoutInflater;

    private Context context;

    public TicketRecyclerViewAdapter(Context context, OnRecyclerViewItemClickListener mListener){
        this.recyclerViewMachineNumberDatas = recyclerViewMachineNumberDatas;
        this.recyclerViewBluetoothSerialNumberDatas = recyclerViewBluetoothSerialNumberDatas;
        this.recyclerViewWhetherToSendDatas = recyclerViewWhetherToSendDatas;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.mListener = mListener;
    }

    /**
     * Keeps the caller's list reference and redraws every row; passing null empties the list,
     * because getItemCount then returns 0.
     */
    public void updateData(List<Ticket> list){
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates against the parent to get layout params, but with attachToRoot false, because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Exchanged tickets get the alternate background and a visible icon. Other tickets hide
        // the icon with INVISIBLE, so the icon still keeps its space in the layout.
        String name = mDataList.get(i).getName();
        boolean exchange =  mDataList.get(i).exchange();
        boolean isGift = mDataList.get(i).isGift();
        if(exchange) {
            ((MyViewHolder) viewHolder).mContainer.setBackgroundResource(R.drawable.recyclerview_item_style_2);
            ((MyViewHolder) viewHolder).mIcon.setVisibility(View.VISIBLE);
        } else {
            ((MyViewHolder) viewHolder).mContainer.setBackgroundResource(R.drawable.recyclerview_item_style);
            ((MyViewHolder) viewHolder).mIcon.setVisibility(View.INVISIBLE);
        }
        // Ordinary tickets are labelled with a fixed prefix, their 1-based position, two spaces
        // and the name, so row i = 0 shows position 1.
        if(!isGift)
            ((MyViewHolder) viewHolder).ticketNumberTextView.setText("票夾 " + (i+1)  + "  " + name);
        else{
            // The claimed suffix depends on one stored flag, not on the ticket, so every gift row
            // shows it once kGift1Exchange is "Y".
            if(TextUtils.equals(UserConfig.exchangeGift1(context), "Y"))
                 ((MyViewHolder) viewHolder).ticketNumberTextView.setText(name +"  " + "已領取");
            else ((MyViewHolder) viewHolder).ticketNumberTextView.setText(name );
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView ticketNumberTextView;
        ImageView mIcon;
        LinearLayout mContainer;

        /**
         * Field initializers run right after super(), so this listener already exists when the
         * constructor body registers it.
         */
        private View.OnClickListener clickItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null)
                    return;

                // getAdapterPosition is read at click time, so the reported index follows later
                // inserts or removals rather than the index used when binding.
                mListener.onItemClick(v, getAdapterPosition());

            }
        };

        public MyViewHolder(View view) {
            super(view);
            itemView.setOnClickListener(clickItem);
            mContainer = view.findViewById(R.id.recyclerViewLinearLayout);
            mIcon = view.findViewById(R.id.icon);
            ticketNumberTextView = view.findViewById(R.id.ticketNumberTextView);
        }
    }
}
