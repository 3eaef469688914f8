/*
 * Loads the device contacts on a background task and lists one row per phone number. The user
 * ticks rows and sends a prepared SMS to all ticked numbers. Selection lives in each ContactModel
 * as "1" or "0". The number field counts ticked rows and drives the confirm button's visibility
 * and label. The list tap, the select-all toggle and the confirm button all read and change this
 * shared state, and the adapter redraws from contactsList after each change.
 */
package com.symeza.symeza.cn_zsdc_10298.contacts;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_zsdc_10298.R;
import com.symeza.symeza.cn_zsdc_10298.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowContactsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private Button backBtn;
	private Button selectallBtn;
	private RelativeLayout btnlayout;
	
	private Button subBtn;
	
	private ProgressDialog dialog;
	
	private LayoutInflater mInflater;
	
	private ListView contactsListview;
	private ShowContactsAdapter contactsAdapter;
	
	/**
	 * Filled only on the UI thread, in ContactsTask.onPostExecute. The adapter's row count and
	 * positions come straight from this list.
	 */
	private List<ContactModel> contactsList = new ArrayList<ContactModel>();
	
	/**
	 * Count of rows marked "1". The confirm layout is visible exactly while this is nonzero.
	 */
	private int number = 0;
	
	/**
	 * Tracks the select-all button's mode. A single tap on a row does not change it.
	 */
	private boolean selectall = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.show_contacts_layout);
		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TextView title = (TextView) findViewById(R.id.header_item_title_text);
		title.setText(R.string.recommend_title_text);
		
		backBtn = (Button) findViewById(R.id.header_item_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		selectallBtn = (Button) findViewById(R.id.header_item_right_btn);
		selectallBtn.setText(R.string.recommend_selectall_btn_text);
		selectallBtn.setOnClickListener(this);
		
		subBtn = (Button) findViewById(R.id.show_contacts_verify_button);
		subBtn.setOnClickListener(this);
		
		btnlayout = (RelativeLayout) findViewById(R.id.show_contacts_verify_button_layout);
		
		contactsListview = (ListView) findViewById(R.id.show_contacts_listview);
		contactsListview.setOnItemClickListener(this);
		
		contactsAdapter = new ShowContactsAdapter();
		contactsListview.setAdapter(contactsAdapter);
		
		this.getContacts();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles the tapped row and moves the count by one, so ticking two rows and unticking one
		// leaves number at 1 and the label showing that count.
		if("1".equals(contactsList.get(position).getIsselect())){
			contactsList.get(position).setIsselect("0");
			number--;
		}else{
			contactsList.get(position).setIsselect("1");
			number++;
		}
		if(number != 0){
			btnlayout.setVisibility(View.VISIBLE);
			subBtn.setText("确认("+number+")");
		}else{
			btnlayout.setVisibility(View.INVISIBLE);
		}
		contactsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if(!(v instanceof Button)){
			return;
		}
		Button b = (Button) v;
		if(b == backBtn){
			finish();
		}
		if(b == subBtn){
			if(number != 0){
				// Builds one smsto: URI from every ticked number, each followed by ";". For 111
				// and 222 this gives "smsto:111;222;", and the substring below trims it to
				// "smsto:111;222".
				String phone = "smsto:";
				for (ContactModel contact : contactsList) {
					if("1".equals(contact.getIsselect())){
						phone += contact.getPhone() + ";";
					}
				}
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(phone.substring(0, phone.length()-1)));
				sendIntent.putExtra("sms_body", getResources().getString(R.string.recommend_sms_mes));
				startActivity(sendIntent);
			}
			return;
		}
		if(b == selectallBtn){
			// In select-all mode a tap clears every row and hides the confirm layout. Otherwise it
			// ticks every row and sets the count to the list size.
			if(selectall){
				selectallBtn.setText(R.string.recommend_selectall_btn_text);
				selectall = false;
				
				number = 0;
				btnlayout.setVisibility(View.INVISIBLE);
				
				for (ContactModel model : contactsList) {
					model.setIsselect("0");
				}
				contactsAdapter.notifyDataSetChanged();
			}else{
				selectallBtn.setText(R.string.recommend_disselectall_btn_text);
				selectall = true;
				
				number = contactsList.size();
				btnlayout.setVisibility(View.VISIBLE);
				subBtn.setText("确认("+number+")");
				for (ContactModel model : contactsList) {
					model.setIsselect("1");
				}
				contactsAdapter.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * 获取联系人
	 */
	private void getContacts(){
		// The dialog stays up until ContactsTask.onPostExecute dismisses it.
		dialog = ProgressDialog.show(this, getResources().getString(R.string.prompt), getResources().getString(R.string.recommend_getcontact_progress_mes));
		
		ContactsTask task = new ContactsTask();
		task.execute("");
		
	}
	
	/**
	 * doInBackground only reads the contacts provider. Results reach the shared list in
	 * onPostExecute, which runs on the UI thread.
	 */
	class ContactsTask extends AsyncTask<String, Integer, String> {

		private List<ContactModel> readContacts = new ArrayList<ContactModel>();

		@Override
		protected String doInBackground(String... params) {
			String phoneNumber = null;
            String contactId = null;
            String contact = null;

            ContentResolver cr = getContentResolver();
            
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null); 
            // Runs on a background thread, so the rows are collected in readContacts and reach
            // contactsList, which the adapter reads, only in onPostExecute on the UI thread.
            while (cursor.moveToNext()) {
                    int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    contact = cursor.getString(nameFieldColumnIndex);
                    contactId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));

                    // Runs one phone query per contact, filtered on that contact's id. A contact
                    // with two numbers gives two rows with the same name, and a contact with no
                    // number gives none.
                    Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, "contact_id" + "=" + contactId, null, null);
                    while (phone.moveToNext()) {
                            phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            readContacts.add(new ContactModel(contact, phoneNumber,"0"));
                    }
                    phone.close();

            }
            cursor.close();
            return "";
		}
		
		@Override
    	protected void onPostExecute(String result) {
			dialog.dismiss();
			// Appends to the shared list, so running the task twice would list every contact
			// twice.
			contactsList.addAll(readContacts);
			contactsAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Rows are looked up by position in contactsList, because getItem and getItemId return only
	 * placeholder values.
	 */
	class ShowContactsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return contactsList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and does not reuse convertView.
			convertView = mInflater.inflate(R.layout.show_contacts_adapter, null);
			TextView name = (TextView) convertView.findViewById(R.id.show_contacts_adapter_text);
			TextView phone = (TextView) convertView.findViewById(R.id.show_contacts_adapter_phone_text);
			ImageView isselect = (ImageView) convertView.findViewById(R.id.show_contacts_adapter_image);
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.show_contacts_adapter_layout);
			ContactModel contact = contactsList.get(position);
			name.setText(contact.getName());
			phone.setText(contact.getPhone());
			if("1".equals(contact.getIsselect())){
				isselect.setImageResource(R.drawable.v2checkbox_select);
			}else{
				isselect.setImageResource(R.drawable.v2checkbox_noselect);
			}
			// Alternates row backgrounds: even positions are gray and odd positions are white.
			if (position%2 == 0) {
				layout.setBackgroundColor(
						ShowContactsActivity.this.getResources().getColor(R.color.arround_list_gray));
			} else {
				layout.setBackgroundColor(
						ShowContactsActivity.this.getResources().getColor(R.color.white_color));
			}
			return convertView;
		}
		
	}
	
}
