/*
 * Binds a list of string maps to rows of the `infoitem` layout, one row per map. It reuses
 * recycled row views and keeps each row's text views in a `ViewHolder` set as the view's tag. Each
 * row shows the map's "prefix" and "categoryName" values, and a null list counts as zero rows.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrador.selfqueue.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 信息列表的适配器
 * 
 *
 */
public class InfoAdapter extends BaseAdapter {
   
	List<Map<String,String>> data=new ArrayList<>();
	private Context context;
	public InfoAdapter(Context context,List<Map<String,String>> data)
	{
		this.context=context;
		// The caller's list is stored as is, not copied, so `getCount` and `getView` read whatever
		// that list holds when they run.
		this.data=data;
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so the widget shows nothing instead of failing on
		// `size()`.
		return (data==null)?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	 ViewHolder viewHolder;
	 // A row is inflated only when no recycled view is offered. The holder is attached with
	 // `setTag` so that later reuse can skip the `findViewById` lookups.
	 if (convertView == null) {
       viewHolder = new ViewHolder();
       
       convertView =LinearLayout.inflate(context, R.layout.infoitem, null);
       viewHolder.zimu=(TextView)convertView.findViewById(R.id.zimu);
       viewHolder.renshu=(TextView)convertView.findViewById(R.id.renshu);
       viewHolder.lundaoren=(TextView)convertView.findViewById(R.id.lundaoren);
       viewHolder.dengdai=(TextView)convertView.findViewById(R.id.dengdai);
       convertView.setTag(viewHolder);
     } else {
       viewHolder = (ViewHolder) convertView.getTag();
     }
	 // `position` indexes the list directly. The "prefix" value goes to the `zimu` view and
	 // "categoryName" to the `renshu` view.
	 viewHolder.zimu.setText(data.get(position).get("prefix"));
	 viewHolder.renshu.setText(data.get(position).get("categoryName"));
	 return convertView;
}

	/**
	 * Caches the text views found in one inflated row so that they are looked up once per view.
	 */
	public final class ViewHolder {
    public TextView zimu;
    public TextView renshu;
    public TextView lundaoren;
    public TextView dengdai;
	}

}
