/*
 * Supplies rows for the object list from parallel arrays of names, descriptions, icon resource ids
 * and row types. Type 0 is an item, 1 a title row and 2 a clickable title row. Each row is
 * inflated from one of four layouts chosen by viewMode and tablet, coloured for night mode and
 * selection, and reports clicks through SelectionListener. An item click reports its position less
 * the title rows before it, using positionIndex from the constructor.
 */
package jp.co.norvirel.MarsBook;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

//天体一覧リストのアダプター
public class ObjectListAdapter extends BaseAdapter {
	/**
	 * Rows are rebuilt on every getView call using this adapter's inflater.
	 */
	public LayoutInflater inflater = null;	
	public Context context;
	public String[] names;	
	public String[] descriptions;
	public int  [] images;
	public boolean nightMode=false;
	public boolean tablet=false;
	public boolean largeText=false;
	public Resources resources;
	public int [] types;
	/**
	 * For each position, the number of title rows (type 1 or 2) before it. It stays all zeros when
	 * viewMode is 0.
	 */
	public int [] positionIndex;
	public SelectionListener listener;
	public int selectedPosition;
	public int viewMode;
	public ObjectListAdapter(MarsBook context, String[] names,String descriptions[],int[] images, int viewMode,Resources resources,int types[]) {
		this.context = context;
		this.names = names;
		this.descriptions=descriptions;
		this.images=images;
		this.viewMode=viewMode;
		this.resources=resources;
		this.types=types;
		inflater = (LayoutInflater)context.
				   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		largeText=true;//大文字にするかどうか
		
		//通し番号ごとに、それより前にあるタイトル行の数を求める
		positionIndex=new int[this.types.length];
		if(viewMode>0)
		{
			int position=0;
			// For example, types {1,0,0,2,0} give {0,1,1,1,2}.
			for(int i = 0;i<positionIndex.length;i++){
				positionIndex[i]=position;
				if(this.types[i]>0)
					position ++;
			}
		}
	}
	
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	public interface SelectionListener {
		public void onSelect(int position,int viewMode); 
	}
	
	public int getCount() {
		// Night mode shows only the first three rows, whatever the array lengths.
		if(nightMode)//赤夜間モード
			return 3;
		
		// names, images and types are read at the same positions, so each must be at least this
		// long.
		return descriptions.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView titleView;
		public TextView detailView;
		public ImageView iconView;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {		
		ViewHolder holder;
		holder = new ViewHolder();	
		View lyt;
		
		float textSize = tablet ? 20.0f : 12.0f;	
		if(viewMode==0){
			if(tablet)
				lyt = inflater.inflate(R.layout.object_list_tablet, null);
			else
				lyt = inflater.inflate(R.layout.object_list, null);
		}
		else{
			if(tablet)
				lyt = inflater.inflate(R.layout.object_list2_tablet, null);
			else
				lyt = inflater.inflate(R.layout.object_list2, null);
		}
		
		holder.titleView = (TextView) lyt.findViewById(R.id.textViewlize);
		holder.detailView = (TextView) lyt.findViewById(R.id.textView);
		holder.iconView = (ImageView) lyt.findViewById(R.id.imageView);
		
		//大文字にする場合
		if(largeText){
			// Only the detail text uses textSize. It is 12/20 by default, 14/20 with largeText and
			// 16/24 on title rows (phone/tablet).
			textSize=tablet ? 20 : 14;
		}
		
		if(types[position]==1){//タイトル行
			lyt.setBackgroundColor(nightMode ? Color.rgb(40, 0, 0) : Color.rgb(0, 50, 120));
			textSize=tablet ? 24 : 16;
		}
		if(types[position]==2){//クリックできるタイトル行
			lyt.setBackgroundColor(nightMode ? Color.rgb(30, 0, 0) : Color.rgb(0, 40, 90));
			textSize=tablet ? 24 : 16;
		}
		
		holder.titleView.setText(names[position]);
		holder.titleView.setTextColor(nightMode ? Color.rgb(100, 0, 0) : Color.WHITE);

		holder.detailView.setTextSize(textSize);
		holder.detailView.setText(descriptions[position]);
		if(position==selectedPosition)
			holder.detailView.setTextColor(Color.YELLOW);
		else
			holder.detailView.setTextColor(nightMode ? Color.rgb(100, 0, 0) : Color.WHITE);
		Log.d("Moon",names[position]+descriptions[position]);

		Bitmap bm = BitmapFactory.decodeResource(resources, images[position]);	
		holder.iconView.setImageBitmap(bm);
		
		//クリック時の処理
		lyt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(types[position]==0){//詳細項目
					if(position<positionIndex.length)
					{//タイトル行の分を差し引いた項目番号を渡す
						// With the example types above, clicking position 4 reports 4-2 = 2.
						// setListener must be called before any item or clickable title is
						// clicked.
						listener.onSelect(position-positionIndex[position],viewMode);						
					}
				}
				else if(types[position]==2)//タイトル行のクリック
					listener.onSelect(1000,viewMode);
			}
		}); 
		return lyt;
	}
}
