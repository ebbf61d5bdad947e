/*
 * Shows installed apps in a list that mixes app rows with native ad rows, and offers a name search
 * over them. `allApps` keeps the apps as first given, while `dataList` is what is displayed: a
 * copy with placeholder entries inserted at the positions that `getItemViewType` reports as ads.
 * `getView` fills app rows from `dataList` and returns an ad view from `AHandler` for the other
 * positions. Tapping a row or its button starts `DownLoadAppDetails` for a result when a network
 * is up, then shows a full-screen ad. The filter matches against `allApps` and sends its result
 * through `setListMenu`, which inserts the placeholders again.
 */
package com.rennelia.sharefile.softwareupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rennelia.sharefile.R;

import engine.app.adshandler.AHandler;

import java.util.ArrayList;
import java.util.List;

public class AppListViewAdapter extends BaseAdapter implements Filterable{

	private Context context;
	/**
	 * Displayed rows, including ad placeholders. Positions handed to `getView` and the click
	 * listeners index into this list.
	 */
	private List<AppDetail> dataList;
	private LayoutInflater inflater;
	private PackageManager packageManager;
	private String  type;
	/**
	 * Unfiltered apps without placeholders. Every search starts from this list, so earlier
	 * searches never narrow later ones.
	 */
	private List<AppDetail> allApps;
	private final   int  TYPE_VIEW_ADS   = 0;
	private final   int  TYPE_VIEW_LIST  = 1;
	private AHandler aHandler;

	public AppListViewAdapter(Context context, List<AppDetail> dataList, String type) {
		this.context = context;
		// Both lists are fresh copies, so inserting placeholders here leaves the caller's list and
		// `allApps` unchanged.
		this.dataList = new ArrayList<>(dataList);
		this.allApps  = new ArrayList<>(dataList);
		this.type=type;
		aHandler = AHandler.getInstance();

		// insert placeholder entries where native ads are shown
		for (int i = 0; i < this.dataList.size(); ++i){
			// The loop bound grows with each insert. With 25 apps, a placeholder goes in at 5
			// (size 26), then at 20 (size 27). Later indices 30, 40 and so on get one only if the
			// list reaches them. Index 10 never does, because of i > 10.
			if (i > 0 && (i == 5 || (i%10 == 0 && i > 10)) ){
				this.dataList.add(i, getDummyApp());
			}
		}
	}

	/**
	 * Replaces the shown rows with a copy of `listMenu` plus placeholders, and refreshes the list.
	 * The filter also calls this, so the list passed in must not already hold placeholders.
	 */
	public void setListMenu (List<AppDetail> listMenu){
		dataList = new ArrayList<>(listMenu);

		for (int i = 0; i < this.dataList.size(); ++i){
			if (i > 0 && (i == 5 || (i%10 == 0 && i > 10)) ){
				this.dataList.add(i, getDummyApp());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// This must use the same test as the insertion loops, so that every placeholder position
		// is drawn as an ad and no real app is hidden behind one.
		if (position > 0 && (position == 5 || (position%10 == 0 && position > 10)) ){
			return TYPE_VIEW_ADS;
		}
		return TYPE_VIEW_LIST;
	}

	@Override
	public int getCount() {

		return dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (viewType == TYPE_VIEW_LIST){
			System.out.println("checking viewType List");
			ViewHolder holder;
			// Since `getViewTypeCount` returns 2, a recycled view passed here came from an app
			// row, so its tag is a `ViewHolder`.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.applistview, parent, false);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iconList);
				holder.appName = (TextView) convertView.findViewById(R.id.listViewAppDisplay);
				holder.appUpdate = (TextView) convertView.findViewById(R.id.listViewClickUpdate);
				holder.apkSize = (TextView) convertView.findViewById(R.id.listViewApkSize);
				holder.installDate = (TextView) convertView.findViewById(R.id.listViewInstallationDate);
				// `appUpdate` and `appUpdateButton` are looked up by the same id, so both refer to
				// the same view.
				holder.appUpdateButton = (Button) convertView.findViewById(R.id.listViewClickUpdate);
				holder.layout = (LinearLayout)convertView.findViewById(R.id.holeLayoutClick);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			holder.imageView.setImageDrawable(dataList.get(position).getImage());
			holder.appName.setText(dataList.get(position).getAppName());
			holder.apkSize.setText(String.valueOf(dataList.get(position).getAppSize()));
			holder.installDate.setText(dataList.get(position).getInstallDate());

			// Both known `type` values give the same label. Any other value keeps whatever text
			// the layout (or a recycled row) already had.
			if(type.equalsIgnoreCase(UpdateUtils.KEY_UPDATE_FOUND)){

				System.out.println("here is button text change " + type);
				holder.appUpdateButton.setText("Update Now");
			}

			else if (type.equalsIgnoreCase(UpdateUtils.KEY_NOTIFICATION)){
				System.out.println("here is button text change " + type);
				holder.appUpdateButton.setText("Update Now");
			}


			// A new listener is attached on every bind, so a recycled view always opens the app
			// now at `position`, not the one it showed before.
			holder.appUpdateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					if(isInternetConnected()){


                       Intent intent = new Intent(context, DownLoadAppDetails.class);
						intent.putExtra("PackageName", dataList.get(position).getPkgName());
						System.out.println("package name is here " +  dataList.get(position).getPkgName());
						((Activity)context).startActivityForResult(intent,UpdateUtils.REQUEST_CODE_TWO);


					}
					else
					{
						Toast.makeText(context, R.string.internetConnetion, Toast.LENGTH_SHORT).show();

					}


					// The full-screen ad runs whether or not the network was available. The casts
					// require `context` to be an `AppCompatActivity`.
					aHandler.showFullAds((AppCompatActivity) context, false);

				}


			});

			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(isInternetConnected()){


						Intent intent = new Intent(context, DownLoadAppDetails.class);
						intent.putExtra("PackageName", dataList.get(position).getPkgName());
						System.out.println("package name is here " +  dataList.get(position).getPkgName());
						((Activity)context).startActivityForResult(intent,UpdateUtils.REQUEST_CODE_TWO);

					}
					else
					{
						Toast.makeText(context, R.string.internetConnetion, Toast.LENGTH_SHORT).show();
					}

					aHandler.showFullAds((AppCompatActivity) context, false);

				}


			});


			return convertView;

		} else{
			System.out.println("checking viewType ADS");
			// Ad rows are never recycled through `convertView`; each bind asks `AHandler` for a
			// new medium native view.
			return aHandler.getNativeMedium((AppCompatActivity) context);
		}

	}





	/**
	 * Caches the row's child views so a recycled row skips repeated `findViewById` lookups.
	 */
	private class ViewHolder {

		private ImageView imageView;
		private TextView appName;
		private TextView appUpdate;
		private TextView version;
		private TextView apkSize;
		private TextView installDate;
		private Button appUpdateButton;
		private LinearLayout layout;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				System.out.println("here is the final 0432 " + constraint);


				FilterResults filterResults = new FilterResults();

				// Each pass fills its own list, which reaches publishResults only through
				// filterResults, so a later pass cannot change the rows of an earlier one.
				ArrayList<AppDetail> searchList = new ArrayList<AppDetail>();

				// An empty query brings back every app; publishResults rebuilds the rows from
				// the list it is given.
				if (constraint == null || constraint.length() == 0) {

					System.out.println("here is the final 0432  if ");

					searchList.addAll(allApps);
					filterResults.count = searchList.size();
					filterResults.values = searchList;

				} else {

					System.out.println("here is the final 0432  else " + constraint + "  " + dataList.size());


					// keep the apps whose name starts with the search text
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < allApps.size(); i++) {

						System.out.println("here is the final dummy" + allApps.size());

						// `String.valueOf` turns a null app name into the text "null", so a null
						// name can match a query such as "nu". Example: query "Ma" is lowered to
						// "ma" and matches "Maps" and "mail".
						if (String.valueOf(allApps.get(i).getAppName()).toLowerCase()
								.startsWith(constraint.toString())) {
							// Matches are copied field by field. The version is not copied, so
							// filtered rows carry none.
							AppDetail appDetails=new AppDetail();

							appDetails.setAppName(allApps.get(i).getAppName());
							appDetails.setAppSize(allApps.get(i).getAppSize());
							appDetails.setApklength(allApps.get(i).getApklength());
							appDetails.setInstallDate(allApps.get(i).getInstallDate());
							appDetails.setPkgName(allApps.get(i).getPkgName());
							appDetails.setImage(allApps.get(i).getImage());
							searchList.add(appDetails);
							System.out.println("here is the final data " + searchList.size());


							// Count and values are set only once a match is found. When nothing
							// matches, values stay null and count stays 0, which `publishResults`
							// treats as an empty list.
							filterResults.count = searchList.size();
							filterResults.values = searchList;

						}
					}

				}

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults filterResults) {
				System.out.println("constraint " + constraint);
				System.out.println("here if the final result value "
						+ filterResults.values);
				System.out.println("here is final  result count "
						+ filterResults.count);

				System.out.println("here is the final count " + filterResults.count);

				// No match empties the displayed list outright. Otherwise the matches go through
				// `setListMenu`, which copies them and puts the ad placeholders back.
				if (filterResults.values == null
						&& filterResults.count <= 0) {
					dataList.clear();
					notifyDataSetChanged();
					System.out.println("here is the final count array "
							+ dataList.size());

				} else {

					dataList = (ArrayList<AppDetail>) filterResults.values;
					setListMenu(dataList);
				}

			}
		};
	}



	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Reports true only when an active network exists and is connected. A connecting or absent
	 * network counts as offline.
	 */
	private boolean isInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		return activeNetwork != null && activeNetwork.isConnected();

	}


	/**
	 * Builds the filler entry stored at ad positions. `getView` never reads its fields because
	 * those positions take the ad branch.
	 */
	public AppDetail getDummyApp(){
		AppDetail appDetails=new AppDetail();
		appDetails.setAppName("demo");
		appDetails.setInstallDate("demo");
		appDetails.setAppSize("demo");
		appDetails.setPkgName("demo");
		appDetails.setImage(context.getResources().getDrawable(R.drawable.app_icon));
		appDetails.setApklength(1);
		appDetails.setVersion("demo");
		return appDetails;
	}

}
