package com.quaremex.v1306.v11.workorder;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;

import java.util.List;

/**
 * Rows of the job type and task pick lists. Tapping a job type opens the task list for it
 * ("job_type_code"); tapping a task opens the request form for it ("task_code", "task_desc").
 * Both keep the list's own extras and start through the fragment. The blank row picks nothing.
 */
public class ListTypeAdapter extends BaseAdapter {

	private FragmentActivity context;
	private List<ListTaskItemGeneral> rowItem;
	private StartActivityForResultInterface myInterface;

	public ListTypeAdapter(FragmentActivity context, List<ListTaskItemGeneral> rowItem, GetMemberData.FragmentCallback callback) {
		this.context = context;
		this.rowItem = rowItem;
	}

	public void setCallback(StartActivityForResultInterface p) {
		myInterface = p;
	}

	@Override
	public int getCount() {
		return rowItem.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_type_item, parent, false);
		}
		final ListTaskItemGeneral item = rowItem.get(position);
		((TextView) convertView.findViewById(R.id.txtTypeCode)).setText(item.getCode());
		((TextView) convertView.findViewById(R.id.txtTypeDescription)).setText(item.getDescriptionDescription());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(item.getCode())) {
					boolean jobType = "JOBTYPE".equals(item.getType());
					Intent intent = new Intent(context, jobType ? ListJobType.class : WorkOrderSubmit.class);
					intent.putExtras(context.getIntent());
					if (jobType) {
						intent.putExtra("job_type_code", item.getCode());
					} else {
						intent.putExtra("task_code", item.getCode());
						intent.putExtra("task_desc", item.getDescriptionDescription());
					}
					myInterface.myStartActivityForResult(intent, 1);
				}
			}
		});
		return convertView;
	}
}
