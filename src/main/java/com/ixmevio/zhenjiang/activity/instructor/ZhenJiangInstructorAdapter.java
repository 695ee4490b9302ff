/*
 * Binds instructor beans to list rows, inflating one layout per row and caching its views in a
 * ViewHolder tag so recycled rows skip the lookups. The adapter keeps the list reference it is
 * given, so changes the owner makes to that list appear after notifyDataSetChanged, and setData
 * swaps in another list. Each row shows the avatar, name, grade, area and guidance project.
 */
package com.ixmevio.zhenjiang.activity.instructor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.InstructorListItemBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZhenJiangInstructorAdapter extends BaseAdapter {

	public List<InstructorListItemBean> listitems;
	public Context contexts;

	public ZhenJiangInstructorAdapter(Context context,
			List<InstructorListItemBean> listenty) {
		super();
		this.contexts = context;
		this.listitems = listenty;
	}

	public void setData(List<InstructorListItemBean> list) {
		this.listitems = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return listitems == null ? 0 : listitems.size();
	}

	@Override
	public Object getItem(int position) {
		return listitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an id follows the position, not the instructor,
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates only when no recycled row is passed in; AutoUtils.autoSize therefore runs once
		// per inflated row, not on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.contexts).inflate(
					R.layout.zhenjiang_common_list_item, null, false);
			holder.coachAvatarIv = (ImageView) convertView
					.findViewById(R.id.iv_zhengjiang_coache_img);
			holder.coachNameTv = (TextView) convertView
					.findViewById(R.id.tv_zhenjiang_coach_name);
			holder.coachTitleTv = (TextView) convertView
					.findViewById(R.id.tv_zhenjiang_coach_title);
			holder.coachUnitTv = (TextView) convertView
					.findViewById(R.id.tv_zhenjiang_coach_unit);
			holder.coachProjectTv = (TextView) convertView
					.findViewById(R.id.tv_zhenjiang_coach_project);

			convertView.setTag(holder);
			AutoUtils.autoSize(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InstructorListItemBean listBean = listitems.get(position);
		String avatar = listBean.getHead_image_url();

		if (!StringUtils.isEmpty(avatar)) {
			if(!avatar.toLowerCase().contains("http")){
				avatar = "http://www.sports.example/file" + avatar;
			}
			ImageLoader.getInstance().displayImage(avatar,
					holder.coachAvatarIv, DataApplication.getApp().options);
			holder.coachAvatarIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			// Cancels a load still pending for this recycled row's previous item, so it cannot
			// replace the placeholder image.
			ImageLoader.getInstance().cancelDisplayTask(holder.coachAvatarIv);
			holder.coachAvatarIv.setImageResource(R.drawable.replace);
		}

		holder.coachNameTv.setText(listBean.getName());
		holder.coachTitleTv.setText(listBean.getGrade());
		holder.coachUnitTv.setText(listBean.getResponsible_area());
		// The project line always carries the 项目 prefix; a null project is printed as the text
		// null.
		String project = "项目: " + listBean.getGuidance_project();
		holder.coachProjectTv.setText(project);

		return convertView;
	}

	class ViewHolder {
		ImageView coachAvatarIv;
		TextView coachNameTv;
		TextView coachTitleTv;
		TextView coachUnitTv;
		TextView coachProjectTv;
	}
}
