/*
 * Shows a seat map for one ticketed event area and lets the user pick seats before moving on to a
 * single-order screen. onCreateSafe binds the views, creates the selection lists and a progress
 * dialog, then calls getTicket. getTicket posts the id and areaId extras from a worker thread,
 * parses the returned seats into listseat, and hands the grid building to the UI thread. There
 * each column becomes totalRow placeholder maps with the returned seats dropped into their rows,
 * and the grid goes to the Tick view with a checked-change listener. That listener keeps
 * totalprice and four parallel lists in step, which the submit button stores on DataApplication
 * before starting SingleorderActivty.
 */
package com.ixmevio.suzhou.activity.index.ticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.stadium.Tick;
import com.ixmevio.suzhou.activity.stadium.place.SingleorderActivty;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketSeatChooseActivity extends SuZhouSafeActivity {
	TextView ticket_choose_title;
	TextView ticket_choose_time;
	TextView place_price;
	/**
	 * Custom view that receives the finished grid and the checked-change listener in initTicket.
	 */
	Tick ticket_choose_tick;
	Button place_sub;
	/**
	 * Grid size from the server response; every column gets exactly totalRow entries.
	 */
	int totalRow, totalColumn;
	/**
	 * Running sum of the prices of the currently checked seats; it goes up on check and down on
	 * uncheck.
	 */
	double totalprice;
	private String area, time, title;
	private String ticket_id;
	/**
	 * Flat list of seats parsed from the response, in server order, before they are placed into
	 * columns.
	 */
	List<TicketSeatEntry> listseat;
	/**
	 * One list per column, in column order, each holding totalRow seat maps indexed by row.
	 */
	List<List<Map>> seatColumns;
	List<Map> column = null;

	private ProgressDialog progressDialog;// 弹出提示

	/**
	 * These four lists are parallel: position k in each belongs to the same checked seat, so they
	 * must always be added to and removed from together.
	 */
	List<String> pricenum;
	List<String> idnum;
	List<String> timenum;
	List<String> titlenum;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.ticket_choose_activity);
		setBarTitle("票务选座");
		DataApplication.getApp().getActivityList().add(this);
		init();

		// The lists are created after init but before any click can reach the submit listener, so
		// that listener never sees them null.
		pricenum = new ArrayList<String>();
		idnum = new ArrayList<String>();
		timenum = new ArrayList<String>();
		titlenum = new ArrayList<String>();
		seatColumns = new ArrayList<List<Map>>();
		listseat = new ArrayList<TicketSeatEntry>();
		column = new ArrayList<Map>();

		progressDialog = DrawUtils.makeProgressDialog(
				TicketSeatChooseActivity.this, "加载中");
		getTicket();
	}

	/**
	 * Binds the views and wires the submit button; it does not load any data.
	 */
	private void init() {
		ticket_choose_title = (TextView) findViewById(R.id.ticket_choose_title);
		ticket_choose_time = (TextView) findViewById(R.id.ticket_choose_time);
		place_price = (TextView) findViewById(R.id.place_price);
		ticket_choose_tick = (Tick) findViewById(R.id.ticket_choose_tick);
		place_sub = (Button) findViewById(R.id.place_sub);

		place_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The app fields are given references to the live lists, not copies, so the next
				// screen sees the current selection.
				DataApplication.getApp().timeNum = timenum;
				DataApplication.getApp().titleNum = titlenum;
				DataApplication.getApp().priceNum = pricenum;
				DataApplication.getApp().idNum = idnum;
				DataApplication.getApp().singleOrderDate = time;
				Intent intent = new Intent(TicketSeatChooseActivity.this,
						SingleorderActivty.class);
				intent.putExtra("title", title);// 标题
				intent.putExtra("totalPrice", totalprice);
				intent.putExtra("name", 1);// 票务
				// With no seat checked totalprice stays 0, so the click does nothing.
				if (totalprice > 0) {
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Shows the dialog and does the network call on a new thread; every branch ends with a
	 * UI-thread Runnable that dismisses the dialog.
	 */
	public void getTicket() {
		if (progressDialog != null) {
			progressDialog.show();
		}

		new Thread() {
			public void run() {
				List<NameValuePair> pairList = new ArrayList<NameValuePair>();
				pairList.add(new BasicNameValuePair("id", getIntent()
						.getStringExtra("id")));
				pairList.add(new BasicNameValuePair("areaId", getIntent()
						.getStringExtra("areaId")));

				// Blocking HTTP POST, which is why this runs off the main thread.
				String jsonStr = HttpUtils.post(
						"http://ticket-service.example/ticket/selectSeat", pairList);
				// An empty response is treated as a server error and handled in the last else
				// branch.
				if (!StringUtils.isEmpty(jsonStr)) {
					try {
						JSONObject object = new JSONObject(jsonStr);
						// Only a status equal to ConsCode.SUCCESS moves on to parsing seats; any
						// other status shows the failure toast.
						int statusCode = object.optInt(ConsCode.STATUSCODE);
						if (statusCode == ConsCode.SUCCESS) {

							JSONArray array = object
									.optJSONArray("ticketSeat");
							// An empty seat array shows a no-data toast and leaves the grid
							// unbuilt.
							if (array.length() == 0) {// 无数据

								TicketSeatChooseActivity.this
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {

												Toast.makeText(
														TicketSeatChooseActivity.this,
														"无数据",
														Toast.LENGTH_SHORT)
														.show();
												if (progressDialog != null) {
													progressDialog.dismiss();
												}

											}
										});

							} else {
								// These fields are set on the worker thread and only read inside
								// the Runnable posted below.
								title = object.optString("title");
								time = object.optString("time");
								ticket_id = object.optString("ticket_id");
								totalRow = object.optInt("totalRow");
								totalColumn = object.optInt("totalColumn");

								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.optJSONObject(i);

									// The area is taken from the first seat only.
									if (i == 0) {
										area = obj.optString("area");
									}
									TicketSeatEntry entry = new TicketSeatEntry();
									entry.setPrice(obj
											.optString("price"));
									entry.setStatus(obj
											.optString("status"));
									entry.setColumn(obj
											.optString("index_column"));
									entry.setRow(obj.optString("index_row"));
									entry.setSeatId(obj
											.optString("seatId"));
									entry.setSeats(obj
											.optString("seats"));
									entry.setIndex_column(obj
											.optString("index_column"));
									entry.setIndex_row(obj
											.optString("index_row"));
									listseat.add(entry);
								}

								TicketSeatChooseActivity.this
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {

												// From here on the code runs on the UI thread, so it
												// may touch the views.
												ticket_choose_title.setText(title);
												ticket_choose_time.setText(time);

												HashSet hashSet = new HashSet();

												for (int j = 0; j < listseat
														.size(); j++) {
													hashSet.add(listseat.get(j)
															.getColumn());
												}

												// 每列先填满空座位，再用服务器返回的座位按行号替换
												for (int j = 0; j < totalColumn; j++) {

													int getsp = 0;

													// A fresh list is made for each column because each
													// one is kept in seatColumns. seatColumns is indexed by column
													// first, then by row.
													column = new ArrayList<Map>();

													for (int i = 0; i < totalRow; i++) {

														// Placeholder for a grid cell with no returned seat:
														// state "2", price "0" and id "-1".
														Map map = new HashMap();
														map.put("state", "2");
														map.put("price", "0");
														map.put("id", "-1");
														map.put("time", "");
														map.put("title", "");
														map.put("index_column",
																"");
														map.put("index_row", "");

														column.add(map);
													}

													for (int i = 0; i < listseat
															.size(); i++) {
														Map map = new HashMap();
														// Matching is by string, so index_column must be the
														// plain 1-based number; for column j = 0 only seats
														// whose index_column is "1" are placed.
														if (listseat.get(getsp)
																.getIndex_column()
																.equals(""
																		+ (j + 1))) {
															map.put(
																	"state",
																	listseat.get(
																			getsp)
																			.getStatus());
															map.put("price",
																	listseat.get(
																			getsp)
																			.getPrice());
															map.put("id",
																	listseat.get(
																			getsp)
																			.getSeatId());
															map.put("time",
																	listseat.get(
																			getsp)
																			.getColumn());
															map.put("title",
																	listseat.get(
																			getsp)
																			.getRow());
															map.put(
																	"index_column",
																	listseat.get(
																			getsp)
																			.getIndex_column());
															map.put(
																	"index_row",
																	listseat.get(
																			getsp)
																			.getIndex_row());

															try {

																// index_row is 1-based. With totalRow 3, a seat with
																// index_column "2" and index_row "3" lands in
																// seatColumns.get(1).get(2).
																int stateIndex = Integer
																		.parseInt(listseat
																				.get(getsp)
																				.getIndex_row()) - 1;

																// Remove then add at the same index swaps the
																// placeholder for the seat, keeping the column at
																// totalRow entries.
																column.remove(stateIndex);
																column.add(
																		stateIndex,
																		map);

															} catch (NumberFormatException e) {
																ToastUtils
																		.toastOnUI(
																				TicketSeatChooseActivity.this,
																				"服务器异常");
																// This return leaves the whole UI Runnable, so
																// nothing below it runs, including calling
																// initTicket. The dialog is dismissed first.
																if (progressDialog != null) {
																	progressDialog.dismiss();
																}
																return;
															}

														}
														getsp++;
													}

													// With totalRow 3 and one returned seat at column
													// "1", row "2", column 0 holds placeholder, seat,
													// placeholder, and column 1 holds three
													// placeholders.
													seatColumns.add(column);
												}

												// The dialog is dismissed before initTicket so it is
												// gone whether or not the grid draws.
												if (progressDialog != null) {
													progressDialog.dismiss();
												}

												ticket_choose_tick
														.initTicket(
																totalRow,
																totalColumn,
																seatColumns,
																new CompoundButton.OnCheckedChangeListener() {

																	@Override
																	public void onCheckedChanged(
																			CompoundButton buttonView,
																			boolean isChecked) {

																		// The price is read from the button's
																		// R.id.action_bar tag, the id from its default tag,
																		// and time and title from the R.id.about1792 and
																		// R.id.action0 tags.
																		if (isChecked) {
																			buttonView
																					.setBackgroundColor(getResources()
																							.getColor(
																									R.color.placecheck));
																			// Setting the same checked state again does not call
																			// this listener a second time.
																			buttonView
																					.setChecked(true);
																			try {
																				// A price that does not parse as a double leaves the
																				// total and all four lists unchanged and shows a
																				// toast.
																				totalprice = totalprice
																						+ Double.parseDouble(buttonView
																								.getTag(
																										R.id.action_bar)
																								.toString());
																				idnum.add(buttonView
																						.getTag()
																						.toString());
																				pricenum.add(buttonView
																						.getTag(
																								R.id.action_bar)
																						.toString());
																				timenum.add(buttonView
																						.getTag(
																								R.id.about1792)
																						.toString());
																				titlenum.add(buttonView
																						.getTag(
																								R.id.action0)
																						.toString());
																				// Rounded half up to two places for display only; a
																				// total of 30.005 shows as 30.01, and 25.50 shows as
																				// 25.5 because doubleValue drops the trailing zero.
																				place_price
																						.setText("金额¥:"
																								+ BigDecimal.valueOf(
																										totalprice)
																										.setScale(
																												2,
																												BigDecimal.ROUND_HALF_UP)
																										.doubleValue());

																			} catch (NumberFormatException e) {
																				Toast.makeText(
																						TicketSeatChooseActivity.this,
																						"服务器返回数据异常",
																						Toast.LENGTH_SHORT)
																						.show();
																			}

																		} else if (!buttonView
																				.isChecked()) {
																			buttonView
																					.setBackgroundColor(getResources()
																							.getColor(
																									R.color.placeuncheck));
																			buttonView
																					.setChecked(false);
																			// The seat's entries sit at its position in idnum, the same in all four lists.
																			int index = idnum.indexOf(buttonView
																					.getTag()
																					.toString());
																			// An id that was never recorded, for example after a
																			// failed parse on check, is ignored.
																			if (index < 0) {
																				return;
																			}
																			// The id is removed before the price is parsed; the
																			// other three lists are trimmed at the same index
																			// only after the subtraction succeeds.
																			idnum.remove(index);
																			try {
																				totalprice = totalprice
																						- Double.parseDouble(buttonView
																								.getTag(
																										R.id.action_bar)
																								.toString());
																				place_price
																						.setText("金额¥:"
																								+ BigDecimal.valueOf(
																										totalprice)
																										.setScale(
																												2,
																												BigDecimal.ROUND_HALF_UP)
																										.doubleValue());

																				// Removal is by index, not by value, so two seats
																				// with the same price or time are not confused.
																				pricenum.remove(index);
																				timenum.remove(index);
																				titlenum.remove(index);

																			} catch (NumberFormatException e) {
																				Toast.makeText(
																						TicketSeatChooseActivity.this,
																						"服务器返回数据异常",
																						Toast.LENGTH_SHORT)
																						.show();
																			}

																		}

																	}
																});

											}
										});

							}

						} else {

							// Non-success status from the server.
							TicketSeatChooseActivity.this
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {

											Toast.makeText(
													TicketSeatChooseActivity.this,
													"获取详情失败",
													Toast.LENGTH_SHORT).show();
											if (progressDialog != null) {
												progressDialog.dismiss();
											}

										}
									});

						}
					} catch (JSONException e) {

						// Malformed JSON in the response body.
						TicketSeatChooseActivity.this
								.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										Toast.makeText(
												TicketSeatChooseActivity.this,
												"解析异常", Toast.LENGTH_SHORT)
												.show();
										if (progressDialog != null) {
											progressDialog.dismiss();
										}

									}
								});

					}
				} else {

					// Reached when HttpUtils.post gives back an empty string.
					TicketSeatChooseActivity.this
							.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									Toast.makeText(
											TicketSeatChooseActivity.this,
											"服务器异常", Toast.LENGTH_SHORT).show();
									if (progressDialog != null) {
										progressDialog.dismiss();
									}

								}
							});

				}
			};
		}.start();

	}

}
