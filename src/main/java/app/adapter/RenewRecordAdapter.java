/*
 * Binds renewal records to list rows. Each row shows a renewal date, a payment-way label, an
 * amount, a bar and seal image chosen by state with matching text colors, and a summary line whose
 * wording depends on the pay type. Timestamps arrive as millisecond strings and are turned into
 * dates through DateFormatUtils. Numeric codes arrive as strings and are matched against fixed
 * values. Views are reused through a holder kept in each row's tag.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DateFormatUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.setting.bean.RenewRecord;

import java.util.List;

//续费记录适配器
public class RenewRecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * May be null. getCount treats null as an empty list, but getItem has no such guard.
	 */
	private List<RenewRecord> list;

	public RenewRecordAdapter(Context context, List<RenewRecord> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup viewGroup) {
		final RenewViewHolder holder;
		// A null view means there is no row to reuse, so a new row is inflated, its six views are
		// looked up once, and the holder is stored as the tag.
		if (view == null) {
			holder = new RenewViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.djm_renew_item_list_record, null);
			holder.barImage = (ImageView) view.findViewById(R.id.djm_renew_record_item_iv_bg);
			holder.dateText = (TextView) view.findViewById(R.id.djm_renew_record_item_tv_renew_date);
			holder.wayText = (TextView) view.findViewById(R.id.djm_renew_tv_renew_way);
			holder.amountText = (TextView) view.findViewById(R.id.djm_renew_tv_renew_amount);
			holder.sealImage = (ImageView) view.findViewById(R.id.djm_renew_record_item_iv_is_used);
			holder.msgText = (TextView) view.findViewById(R.id.djm_renew_tv_renew_msg);
			view.setTag(holder);
		} else {
			holder = (RenewViewHolder) view.getTag();
		}
		// Any failure below, such as a non-numeric timestamp or count, is printed and skips the
		// rest of the binding for this row.
		try {
			String date = list.get(position).getDate();// 续费日期
			String way = list.get(position).getWay();// 续费方式
			String amount = list.get(position).getAmount();// 续费金额
			String paytype = list.get(position).getPaytype();// 付款类型
			String num = list.get(position).getNum();// 续费数量
			String residuenum = list.get(position).getResiduenum();// 剩余数量
			String validtime = list.get(position).getValidtime();// 到期时间
			String addtime = list.get(position).getAddtime();// 生效时间
			String state = list.get(position).getState();// 状态
			// These stay empty when the matching field is missing, so an empty field gives blank
			// text instead of a parse error.
			String dateMsg = "";
			String validDate = "";
			String addDate = "";
			if (!TextUtils.isEmpty(date)) {
				// 根据毫秒数转化为日期字符串
				dateMsg = context.getString(R.string.djm_renew_record_Renewal_time) + DateFormatUtils.formatDate(Long.parseLong(date));
			}
			if (!TextUtils.isEmpty(addtime)) {
				addDate = DateFormatUtils.formatDate(Long.parseLong(addtime));
			}
			if (!TextUtils.isEmpty(validtime)) {
				validDate = DateFormatUtils.formatDate(Long.parseLong(validtime));
			}
			// Only states 2, 1 and 0 set colors and images. Any other state leaves the reused
			// row's previous colors and images in place.
			if ("2".equalsIgnoreCase(state)) {
				holder.wayText.setTextColor(context.getResources().getColor(R.color.DJM_C_FFFFFFFF));
				holder.amountText.setTextColor(context.getResources().getColor(R.color.DJM_C_FFFFFFFF));
				holder.barImage.setImageResource(R.drawable.djm_renew_record_bar_can);
				holder.sealImage.setImageResource(R.drawable.djm_renew_record_seal_can);
			} else if ("1".equalsIgnoreCase(state)) {
				holder.wayText.setTextColor(context.getResources().getColor(R.color.DJM_C_FFFFFFFF));
				holder.amountText.setTextColor(context.getResources().getColor(R.color.DJM_C_FFFFFFFF));
				holder.barImage.setImageResource(R.drawable.djm_renew_record_bar_ing);
				holder.sealImage.setImageResource(R.drawable.djm_renew_record_seal_ing);
			} else if ("0".equalsIgnoreCase(state)) {
				holder.wayText.setTextColor(context.getResources().getColor(R.color.DJM_C_FFCCCCCC));
				holder.amountText.setTextColor(context.getResources().getColor(R.color.DJM_C_FFCCCCCC));
				holder.barImage.setImageResource(R.drawable.djm_renew_record_bar_ed);
				holder.sealImage.setImageResource(R.drawable.djm_renew_record_seal_ed);
			}
			// Set even when empty, so a reused row does not keep the previous record's date.
			holder.dateText.setText(dateMsg);
			String wayLabel = "";
			// Way codes 1 to 8 map to string resources. A null way or any other code leaves the
			// label empty.
			if (way != null) {
				switch (way) {
					case "1":
						wayLabel = context.getString(R.string.djm_renew_wechat_pay);
						break;
					case "2":
						wayLabel = context.getString(R.string.djm_renew_alipay_pay);
						break;
					case "3":
						wayLabel = context.getString(R.string.djm_renew_Offline_WeChat_pay);
						break;
					case "4":
						wayLabel = context.getString(R.string.djm_renew_Offline_alipay_pay);
						break;
					case "5":
						wayLabel = context.getString(R.string.djm_renew_Offline_credit_card_pay);
						break;
					case "6":
						wayLabel = context.getString(R.string.djm_renew_Agent_collection_pay);
						break;
					case "7":
						wayLabel = context.getString(R.string.djm_renew_Arrears_pay);
						break;
					case "8":
						wayLabel = context.getString(R.string.djm_renew_Gift_pay);
						break;
				}
			}
			holder.wayText.setText(wayLabel);

			// The amount is shown as received, prefixed with a dollar sign.
			holder.amountText.setText("$" + amount);

			String msg = "";
			// 已使用数量
			String timeOn = "0";
			// The used count is the total minus the remaining count. For example, num 10 and
			// residuenum 3 give 7. If either field is empty, it stays 0.
			if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(residuenum)) {
				timeOn = String.valueOf(Integer.parseInt(num) - Integer.parseInt(residuenum));
			}

			// Pay type 1 describes counts: total, used and remaining. Types 2 to 5 describe a
			// validity range from addDate to validDate, which are blank when their timestamps were
			// empty. Any other type gives an empty message.
			if ("1".equalsIgnoreCase(paytype)) {
				msg = context.getString(R.string.djm_renew_fees_for_renewal_by_the_time_record) + " " + num + " "
						+ context.getString(R.string.djm_renew_times_validity) + timeOn
						+ context.getString(R.string.djm_renew_times_remaining) + residuenum
						+ context.getString(R.string.djm_renew_times_record);
			} else if ("2".equalsIgnoreCase(paytype)) {
				msg = context.getString(R.string.djm_renew_fees_for_renewal_by_the_month_record) + " " + num + " "
						+ context.getString(R.string.djm_renew_months_validity) + ": " + addDate + " - " + validDate;
			} else if ("3".equalsIgnoreCase(paytype)) {
				msg = context.getString(R.string.djm_renew_fees_for_renewal_by_the_season_record) + " " + num + " "
						+ context.getString(R.string.djm_renew_seasons_validity) + ": " + addDate + " - " + validDate;
			} else if ("4".equalsIgnoreCase(paytype)) {
				msg = context.getString(R.string.djm_renew_fees_for_renewal_by_the_half_year_record) + " " + num + " "
						+ context.getString(R.string.djm_renew_half_years_validity) + ": " + addDate + " - " + validDate;
			} else if ("5".equalsIgnoreCase(paytype)) {
				msg = context.getString(R.string.djm_renew_fees_for_renewal_by_the_year_record) + " " + num + " "
						+ context.getString(R.string.djm_renew_years_validity) + ": " + addDate + " - " + validDate;
			}
			// Always set, so an unknown pay type clears the text left by the previous record on a
			// reused row.
			holder.msgText.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Caches one row's views so that binding a reused row needs no further findViewById calls.
	 */
	private class RenewViewHolder {
		private ImageView barImage;
		private TextView dateText;
		private TextView wayText;
		private TextView amountText;
		private ImageView sealImage;
		private TextView msgText;
	}

}
