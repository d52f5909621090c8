/*
 * Fetches the drug catalogue from the server on a background thread and shows it as a list grouped
 * under letter headers. LoadDrugsTask posts the request, then on the UI thread parses the rows
 * into the shared drugs list, sorts it, tags each drug with the uppercase first letter of its
 * pinyin name and collects the distinct letters. DrugsSectionAdapter flattens letters and drugs
 * into one run of header rows and drug rows, recording each header's adapter position so the list
 * can jump between sections. A separate letter list from LetterIndexAdapter has its own click
 * listener.
 */
package com.beltano.txpd.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.LetterIndexAdapter;
import com.beltano.txpd.user.columns.DrugFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.PinyinUtils;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.views.FastSectionListView;
import com.beltano.txpd.user.views.FixedHeightListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 药品列表界面
 *
 */
public class DrugsLibraryListActivity extends BaseActivity {

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;
	FastSectionListView drugsListView;
	private FixedHeightListView letterListView;

	// 字母列表
	private List<String> letters = new ArrayList<String>();
	/**
	 * Created only after a successful load, so it stays null when the request fails or returns no
	 * rows.
	 */
	DrugsSectionAdapter drugsAdapter;
	/**
	 * Shared with the adapter; each map gains a "name" copy of its "Name" value and an "item" key
	 * holding its section letter before the adapter reads it.
	 */
	List<Map<String, Object>> drugs = new ArrayList<Map<String, Object>>();

	Context context;
	private Dialog loadingDialog;

	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);
		titleLeftText.setText("返回");
		titleNameText.setText("药品库");
	}

	@Override
	public void initView() {
		drugsListView = (FastSectionListView) findViewById(R.id.lvDrugsLibraryList);
		letterListView = (FixedHeightListView) findViewById(R.id.lvDrugsLetter);
	}

	@Override
	public void initListener() {
		titleLeftLayout.setOnClickListener(new DrugsLibraryBackListener(this));
	}

	@Override
	public void initData() {
		// Assigned first because the dialog helper, the letter adapter and the load task all use
		// it.
		context = this;
		ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(context);
		loadingDialog = progressDialogHelper.showLoadingDialog();
		letterListView.setAdapter(new LetterIndexAdapter(context));
		letterListView.setOnItemClickListener(new DrugsLibrarySectionClickListener(this));

		drugsListView.setOnItemClickListener(new DrugsLibraryItemClickListener(this));

		// 获取网络数据
		if (NetworkHelper.isNetworkAvailable(context)) {
			// Runs on the thread pool so this load does not queue behind other AsyncTasks on the
			// default serial executor.
			LoadDrugsTask loadDrugsTask = new LoadDrugsTask();
			loadDrugsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNetworkError(context);
		}
	}

	class LoadDrugsTask extends AsyncTask<String, Integer, String> {
		/**
		 * Runs off the UI thread and posts an empty JSON object as the body; an IOException is
		 * only printed, leaving json null so bindDrugList reports a load error.
		 */
		protected String requestDrugList(String... arg0) {
			final String url = getResources().getString(R.string.server_url) + "TerminalsApi/ZWZL_GetAppDrugList";

			String json = null;
			NetworkHelper networkHelper = new NetworkHelper();
			try {
				JSONObject paramsJson = new JSONObject();
				AppLog.debug("地址: " + url + ", 参数: " + paramsJson.toString());
				json = networkHelper.post(url, paramsJson.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			AppLog.debug("JSON数据: " + json);

			return json;
		}

		protected void onPreExecute() {
			loadingDialog.show();
		}

		/**
		 * Runs on the UI thread, so it may touch views; every branch ends by dismissing the
		 * loading dialog.
		 */
		protected void bindDrugList(String json) {
			if (ValidateUtils.isNotBlank(json)) {
				JsonParser jsonParser = new JsonParser();
				List<Map<String, Object>> drugList = jsonParser.parseNested(json, null, "rows",
						DrugFields.drugColumns, DrugFields.drugColumnsAlt);
				if (ValidateUtils.isNotEmptyList(drugList)) {

					for (int i = 0; i < drugList.size(); i++) {
						Map<String, Object> map = drugList.get(i);
						// The adapter reads the lower-case "name" key, so the server's "Name"
						// value is copied under it as a string.
						map.put("name", map.get("Name").toString());
						drugs.add(map);
					}

					// Sorting happens before letters are collected, so the letters list follows
					// the sorted order of the drugs.
					Collections.sort(drugs, new DrugsLibraryNameComparator(this));

					if (ValidateUtils.isNotEmptyList(drugs)) {
						for (int i = 0; i < drugs.size(); i++) {
							// The pinyin of the name is cut to its first character and
							// upper-cased; a drug whose pinyin starts with "b" is filed under "B".
							String firstLetter = PinyinUtils.toPinyin(drugs.get(i).get("name").toString()).substring(0, 1)
									.toUpperCase();
							// Each letter is added only the first time it appears, so letters
							// holds distinct values in order of first appearance.
							if (ValidateUtils.isNotEmptyList(letters)) {
								if (!letters.contains(firstLetter)) {
									letters.add(firstLetter);
								}
							} else {
								letters.add(firstLetter);
							}
							drugs.get(i).put("item", firstLetter);
						}
					}

					drugsAdapter = new DrugsSectionAdapter(context, R.layout.list_item_drugs_library_list,
							R.id.tvItemDrugsList, letters, drugs);
					drugsListView.setAdapter(drugsAdapter);
				} else {
					AppLog.debug("我的预约json数据解析错误");
					ToastUtil.showLoadError(context);
				}
			} else {
				ToastUtil.showLoadError(context);
			}
			loadingDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... arg0) {
			return requestDrugList(arg0);
		}

		@Override
		protected void onPostExecute(String json) {
			bindDrugList(json);
		}
	}

	/**
	 * One row of the flattened list: viewType 1 marks a letter header and 0 a drug; section is the
	 * header's index in letters, and position is the row's index in the adapter.
	 */
	static class SectionItem {

		public final int viewType;
		public int section;
		public int position;
		public final String text;

		public SectionItem(int viewType, String text) {
			this.viewType = viewType;
			this.text = text;
		}

		public String toString() {
			return text;
		}
	}

	/**
	 * Customized list adapter.
	 */
	static class SectionListAdapter extends ArrayAdapter<SectionItem> implements
			FastSectionListView.SectionHeaderProvider {

		private Context context;
		private List<String> letters = null;
		private List<Map<String, Object>> items;

		/**
		 * The fields are set before buildSections runs, because it reads this.letters and items.
		 */
		public SectionListAdapter(Context context, int resource, int textViewResourceId, List<String> letters,
								  List<Map<String, Object>> items) {
			super(context, resource, textViewResourceId);
			this.context = context;
			this.letters = letters;
			this.items = items;
			buildSections(letters, false);
		}

		/**
		 * A hook for subclasses; DrugsSectionAdapter overrides it and setSectionItem to keep an
		 * array of header rows.
		 */
		protected void allocateSections(int sectionCount) {
		}

		protected void setSectionItem(SectionItem sectionItem, int idx) {
		}

		/**
		 * Each letter yields one header followed by every item whose "item" value matches it,
		 * ignoring case. With letters [A, B], two A drugs and one B drug, the rows are A at 0,
		 * drugs at 1 and 2, B at 3, and a drug at 4. The shared position counter moves once per
		 * header through the loop step and once per item through ++position, so each stored
		 * position equals the row's adapter index.
		 */
		public void buildSections(List<String> letters, boolean clearAnyData) {
			if (clearAnyData) {
				this.clear();
			}
			int count = letters.size();

			allocateSections(count);
			for (int sectionIdx = 0, position = 0; sectionIdx < count; sectionIdx++, position++) {
				// 1 = 分组标题
				SectionItem section = new SectionItem(1, this.letters.get(sectionIdx));
				section.section = sectionIdx;
				section.position = position;
				setSectionItem(section, sectionIdx);

				this.add(section);
				String letter = section.text;

				// All items are scanned for every letter; an item whose letter is missing from
				// letters never gets a row.
				for (int i = 0; i < items.size(); i++) {
					String itemLetter = items.get(i).get("item").toString();

					if (itemLetter.equalsIgnoreCase(letter)) {
						// 0 = 普通条目
						SectionItem item = new SectionItem(0, items.get(i).get("name").toString());
						item.section = sectionIdx;
						item.position = ++position;
						this.add(item);
					}
				}
			}
		}

		@Override
		public boolean isSectionHeader(int viewType) {
			return viewType == 1;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).viewType;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep header and drug rows in separate recycling pools, so a recycled
			// header's gray background is never reused for a drug row.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ArrayAdapter fills the TextView with the item's toString, which is its text.
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setTextColor(Color.DKGRAY);
			view.setTag("" + position);
			if (getItem(position).viewType == 1) {
				view.setBackgroundColor(context.getResources().getColor(R.color.background_gray)); // section
			}

			return view;
		}
	}

	/**
	 * Section adapter.
	 */
	static class DrugsSectionAdapter extends SectionListAdapter implements SectionIndexer {

		/**
		 * Left without an initializer because buildSections fills it during the superclass
		 * constructor through allocateSections; an initializer would run after that call and reset
		 * it.
		 */
		private SectionItem[] sectionItems;

		public DrugsSectionAdapter(Context context, int resource, int textViewResourceId, List<String> letters,
								   List<Map<String, Object>> items) {
			super(context, resource, textViewResourceId, letters, items);
		}

		@Override
		protected void allocateSections(int sectionCount) {
			sectionItems = new SectionItem[sectionCount];
		}

		@Override
		protected void setSectionItem(SectionItem sectionItem, int idx) {
			sectionItems[idx] = sectionItem;
		}

		public SectionItem[] getSectionItems() {
			return sectionItems;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// A section index past the end is clamped to the last header, so its position is
			// returned.
			if (sectionIndex >= sectionItems.length) {
				sectionIndex = sectionItems.length - 1;
			}
			return sectionItems[sectionIndex].position;
		}

		@Override
		public int getSectionForPosition(int position) {
			// A position past the end is clamped to the last row before its section is read.
			if (position >= getCount()) {
				position = getCount() - 1;
			}
			return getItem(position).section;
		}

		@Override
		public Object[] getSections() {
			return getSectionItems();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made while the base class
		// creates the activity find these views.
		setContentView(R.layout.activity_drugs_library_list);
		super.onCreate(savedInstanceState);
	}


}
