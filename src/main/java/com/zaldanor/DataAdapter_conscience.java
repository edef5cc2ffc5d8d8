/*
 * RecyclerView adapter that shows each row_conscience item as a title with a collapsible text
 * block and a share button. Rows start collapsed on every bind; tapping the title or the text
 * toggles the block, and the share button sends the title, the text and the home page address
 * through ShareData.
 */
package com.zaldanor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class DataAdapter_conscience extends RecyclerView.Adapter<DataAdapter_conscience.ViewHolder> {
    private ArrayList<row_conscience> data_info;
    public Context context;
    public DataAdapter_conscience(Context context, ArrayList<row_conscience> data) {
        this.data_info  = data;
        this.context=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_consceince,parent,false);
        return new ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {

        try {


            // Holders are recycled, so the text block is collapsed on each bind; otherwise a
            // reused row could stay open for an unrelated item.
            viewHolder.linearText.setVisibility(View.GONE);
            viewHolder.text.setText(data_info.get(i).getText());
            viewHolder.nameGroup.setText(data_info.get(i).getTitle());

            viewHolder.nameGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Title and text run the same toggle, so tapping either one opens or closes
                    // the block.
                    if(viewHolder.linearText.getVisibility()==View.VISIBLE){
                        viewHolder.linearText.setVisibility(View.GONE);
                    }else {
                        viewHolder.linearText.setVisibility(View.VISIBLE);

                    }
                }
            });


            viewHolder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(viewHolder.linearText.getVisibility()==View.VISIBLE){
                        viewHolder.linearText.setVisibility(View.GONE);
                    }else {
                        viewHolder.linearText.setVisibility(View.VISIBLE);

                    }
                }
            });


            viewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareData shareData =new ShareData(context);
                    String url=context.getString(R.string.urlHomePageWeb);
                    // Title and text are joined with newlines and the urlHomePageWeb address is
                    // appended right after, e.g. title "A" and text "B" give "A\nB\n" followed by
                    // the address.
                    String sharetext=data_info.get(i).getTitle()+"\n"+ data_info.get(i).getText()+"\n";

                    shareData.ShareLinkApp(sharetext+url);
                }
            });
        }catch (Exception ex){

        }

    }


    @Override
    public int getItemCount() {
        return data_info.size();
    }
    /**
     * Holds the title, the text, the collapsible container around the text and the share icon for
     * one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView  text;
        private TextView nameGroup;
        LinearLayout linearText;
        ImageView imgShare;
        public ViewHolder(View itemView) {
            super(itemView);
            text=itemView.findViewById(R.id.RowConscienceTextMain);
            nameGroup=itemView.findViewById(R.id.RowConscienceNameGroup);
            linearText=itemView.findViewById(R.id.RowConscienceLinerText);
            imgShare=itemView.findViewById(R.id.RowConscienceShare);


        }
    }
}
