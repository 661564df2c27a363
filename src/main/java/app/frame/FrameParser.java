/*
 * Checks one received hex frame for length and CRC, then matches it against whole reply frames and
 * fixed 16-character prefixes. Each recognized reply goes out as an empty Handler message to
 * DjmDhg031PhyFragment or DjmAboutActivity. The isXia flag picks the table: LegacyCommandFrames
 * and 04-address prefixes when true, CommandFrames and 02-address prefixes when false. Decoded
 * work time, temperatures and status are written to the fragment's static fields before the
 * message is sent, so its handler can read them when it runs; the version is saved through
 * PrefsHelper instead. Receivers are reached through their static instance fields, and nothing is
 * sent while such a field is null.
 */
package app.frame;

import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.ui.dhg03_1.fragment.DjmDhg031PhyFragment;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class FrameParser {

	// 校验报文长度和CRC后，把识别到的回复以消息码转发给界面的Handler
	public static void parseFrame(String str, boolean isXia) {

		// 检查是否有空格并移除
		if (str.indexOf(" ") != -1) {
			// Spaces are removed so spaced byte pairs and a plain hex run both compare equal to
			// the space-stripped constants below.
			str = str.replace(" ", "");
		}

		// Logged before any validation, so frames that are rejected later still appear in the log.
		LogUtil.infoDetail("TAG", "要解析的数据：" + str);

		try {
			// --------------长度不够报文，退出--------------
			if (str.length() < 6) {
				// Fewer than 6 characters cannot hold the four leading characters plus the length
				// byte read next.
				return;
			}
			// --------------长度不够报文，退出--------------

			// 截取从第2位开始，一个字节长度的字符串
			String dataLenStr = str.substring(4, 6);
			// Parsed as hex, so "06" gives 6: the count of bytes that follow the length byte, up
			// to the CRC.
			int dataLen = HexUtils.hexToInt(dataLenStr);

			// --------长度不符合规范，退出解析-----------START
			int len = 4 + 2 + 2 * dataLen + 4;
			// The expected text length is 4 leading characters, 2 for the length byte, two per
			// counted byte and 4 for the CRC. A length byte of 06 therefore requires exactly
			// 4+2+12+4 = 22 characters, and any other length is dropped without a log entry.
			if (str.length() != len) {
				return;
			}
			// --------长度不符合规范，退出解析-----------END

			// CRC校验
			int idx = len - 4;
			// The CRC covers the length byte and the counted bytes, that is, everything between
			// the four leading and the four trailing characters.
			String replyData = str.substring(4, idx);
			String crcStr = CommandBuilder.calculateCrc(replyData);
			String crcSubStr = str.substring(idx, len);
			// This is a case-sensitive string comparison, so the received CRC must use the same
			// hex letter case and width that calculateCrc produces.
			if (!crcSubStr.equals(crcStr)) {
				LogUtil.infoDetail("TAG", "------------ CRC校验出错");
				return;
			}

			// True selects the 04-address frames from LegacyCommandFrames; false selects
			// CommandFrames, which also has the rotate and swing replies.
			if (isXia) {
				// These are whole-frame matches. A hit sends its message but does not return, so
				// the prefix checks after this chain still run on the same frame.
				if (LegacyCommandFrames.WORK_ON_REPLY.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393217);
					}
				} else if (LegacyCommandFrames.WORK_OFF_REPLY.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393218);
					}
				}
				else if (LegacyCommandFrames.STOP_AND_CLEAR_REPLY.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393284);
					}
				}
				else if (LegacyCommandFrames.REPLY_66_FF_01.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393219);
					}
				} else if (LegacyCommandFrames.REPLY_66_FF_02.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393220);
					}
				} else if (LegacyCommandFrames.REPLY_66_FF_00.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393221);
					}
				}

				// -----------------只接收设置工作时间的返回值----------------START
				else {
					// Reached only when no whole frame above matched. Characters 16–17 and 18–19
					// are decoded as minutes and seconds for the log only; the fragment just
					// receives message 393316. A frame shorter than 16 characters makes substring
					// throw, and the catch at the end absorbs it.
					String zl = "55AA070004320105".replace(" ", "");
					if (zl.equals(str.substring(0, 16))) {
						String lv = str.substring(16, 18);
						String le = str.substring(18, 20);

						int m = HexUtils.hexToInt(lv);
						int s = HexUtils.hexToInt(le);
						LogUtil.infoDetail("TAG",
								"=================================  "
										+ "收到设置工作时间的返回值"
										+ " ============================="
										+ m
										+ "分"
										+ s
										+ "秒");

						if (DjmDhg031PhyFragment.instance != null) {
							DjmDhg031PhyFragment.instance.uiHandler
									.sendEmptyMessage(393316);
						}
						return;
					}
				}
				// -----------------只接收设置工作时间的返回值----------------END

				// -----------------监听接收工作时间----------------START
				String zlGeng = "55AA070004330115".replace(" ", "");
				if (zlGeng.equals(str.substring(0, 16))) {
					String le = str.substring(16, 20);
					int m = HexUtils.hexToInt(le);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到工作时间"
									+ " ============================="
									+ m);
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.pendingSeconds = m;
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393317);
					}

					return;
				}
				// -----------------监听接收工作时间----------------END

				// -----------------监听接收三个温度----------------START
				String zlWen = "55AA090004330109".replace(" ", "");
				// Four single-byte values follow the prefix. The second and third are joined as
				// whole and tenth parts, so 0x19 and 0x03 give 25*10+3 = 253, logged as 25.3. That
				// combined value is stored in defaultSanYuanTime, while the first and fourth go to
				// defaultFireLevel and defaultSanYuanTemp. The first is logged as its raw hex
				// text, not its number.
				if (zlWen.equals(str.substring(0, 16))) {
					// 55 AA 09 00 04 33 01 09 XX XX XX XX XX XX XX XX
					String zh = str.substring(16, 18);// 点火温度
					String zm = str.substring(18, 20);// 舱内温度整数位
					String zs = str.substring(20, 22);// 舱内温度小数位
					String zl = str.substring(22, 24);// 三元催化器温度

					int gen = HexUtils.hexToInt(zh);
					int temp = HexUtils.hexToInt(zm) * 10
							+ HexUtils.hexToInt(zs);
					int bao = HexUtils.hexToInt(zl);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到点火温度"
									+ " ============================="
									+ zh);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到舱内温度"
									+ " ============================="
									+ 0.1f * temp);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到三元催化器温度"
									+ " ============================="
									+ bao);
					if (DjmDhg031PhyFragment.instance != null) {
						// Values are stored only when the fragment exists, so a frame that arrives
						// with no fragment open is logged and then discarded.
						DjmDhg031PhyFragment.defaultFireLevel = gen;
						DjmDhg031PhyFragment.defaultSanYuanTime = temp;
						DjmDhg031PhyFragment.defaultSanYuanTemp = bao;
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393318);
					}

					return;
				}
				// -----------------监听接收三个温度----------------END

				// -----------------监听接收三个温度(上位机设置)----------------START
				String zlWenxx = "55AA09000432010A".replace(" ", "");
				// Same decoding, same fields and same message 393318 as the temperature frame
				// above; only the prefix differs.
				if (zlWenxx.equals(str.substring(0, 16))) {
					String zh = str.substring(16, 18);// 点火温度
					String zm = str.substring(18, 20);// 舱内温度整数位
					String zs = str.substring(20, 22);// 舱内温度小数位
					String zl = str.substring(22, 24);// 三元催化器温度

					int gen = HexUtils.hexToInt(zh);
					int temp = HexUtils.hexToInt(zm) * 10
							+ HexUtils.hexToInt(zs);
					int bao = HexUtils.hexToInt(zl);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到点火温度"
									+ " ============================="
									+ zh);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到舱内温度"
									+ " ============================="
									+ 0.1f * temp);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到三元催化器温度"
									+ " ============================="
									+ bao);
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.defaultFireLevel = gen;
						DjmDhg031PhyFragment.defaultSanYuanTime = temp;
						DjmDhg031PhyFragment.defaultSanYuanTemp = bao;
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393318);
					}

					return;
				}
				// -----------------监听接收三个温度(上位机设置)----------------END

				// -----------------下位机版本号----------------
				String zl1 = "55AA060004330118".replace(" ", "");
				// The byte holds the version times ten, so 0x0C becomes 12 / 10.0 = "1.2". It is
				// saved under software_version before either screen is notified.
				if (zl1.equals(str.substring(0, 16))) {
					String zh = str.substring(16, 18);// 版本号(十分之一)
					String v = String
							.valueOf(HexUtils.hexToInt(zh) / 10.0);
					PrefsHelper.putString(
							"software_version", v);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到下位机版本号"
									+ " ============================="
									+ v);
					if (DjmAboutActivity.instance != null) {
						DjmAboutActivity.instance.messageHandler
								.sendEmptyMessage(458754);
					}
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393250);
					}
					return;
				}

			} else {
				// Unlike the 04-address chain, there is no final else here. A matched whole frame
				// still falls through to every prefix check below.
				if (CommandFrames.WORK_ON_REPLY.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393217);
					}
				} else if (CommandFrames.WORK_OFF_REPLY.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393218);
					}
				}
				else if (CommandFrames.STOP_AND_CLEAR_REPLY.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393284);
					}
				}
				else if (CommandFrames.REPLY_66_FF_01.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393219);
					}
				} else if (CommandFrames.REPLY_66_FF_02.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393220);
					}
				} else if (CommandFrames.REPLY_66_FF_00.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393221);
					}
				}
				else if (CommandFrames.ROTATE_ON_REPLY.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393222);
					}
				} else if (CommandFrames.ROTATE_OFF_REPLY.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393223);
					}
				}
				else if (CommandFrames.SWING_ON_REPLY.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393224);
					}
				} else if (CommandFrames.SWING_OFF_REPLY.replace(" ", "").equals(str)) {
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393225);
					}
				}

				// -----------------设置工作时间的返回值----------------START
				String zlGeng = "55AA060002320105".replace(" ", "");
				// Only one byte after the prefix is read here, where the 04-address version reads
				// two (minutes and seconds). It is logged, and message 393316 is sent.
				if (zlGeng.equals(str.substring(0, 16))) {
					String le = str.substring(16, 18);

					int fen = HexUtils.hexToInt(le);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到设置工作时间的返回值"
									+ " ============================="
									+ fen + "分");

					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393316);
					}
					return;
				}
				// -----------------设置工作时间的返回值----------------END

				// -----------------监听接收工作时间----------------START
				String zlGengm = "55AA070002330115".replace(" ", "");
				// Minutes and seconds are merged into seconds, so 02 and 1E give 2*60+30 = 150.
				// The result is written to pendingSeconds before 393317 is sent.
				if (zlGengm.equals(str.substring(0, 16))) {
					String lv = str.substring(16, 18);
					String le = str.substring(18, 20);

					int fen = HexUtils.hexToInt(lv);
					int miao = HexUtils.hexToInt(le);
					int fenMiao=fen*60+miao;
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到工作时间"
									+ " ============================="
									+ fenMiao);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到工作时间"
									+ " ============================="
									+ fen
									+ "分"
									+ miao
									+ "秒");
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.pendingSeconds = fenMiao;
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393317);
					}

					return;
				}
				// -----------------监听接收工作时间----------------END

				// -----------------监听接收三个温度(三个及状态位)----------------START
				String zlWenm = "55AA0A0002330109".replace(" ", "");
				// The two trailing status bytes reuse the messages of the whole-frame rotate and
				// swing replies. "01" in either letter case sends the on message (393222, 393224);
				// any other value sends the off message (393223, 393225). These are queued after
				// 393318, so the handler receives the temperatures first.
				if (zlWenm.equals(str.substring(0, 16))) {
					String zh = str.substring(16, 18);// 点火温度
					String zm = str.substring(18, 20);// 舱内温度
					String zs = str.substring(20, 22);// 三元温度
					String zl = str.substring(22, 24);// 旋转电机状态
					String zla = str.substring(24, 26);// 摇摆电机状态

					int gen = HexUtils.hexToInt(zh);
					// Unlike the 04-address frames, the cabin temperature here is a single
					// whole-degree byte and goes to defaultCabinTemp, not the tenths field.
					int temp = HexUtils.hexToInt(zm);
					int bao = HexUtils.hexToInt(zs);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到点火温度"
									+ " ============================="
									+ zh);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到舱内温度"
									+ " ============================="
									+ temp);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到三元催化器温度"
									+ " ============================="
									+ bao);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到旋转状态"
									+ " ============================="
									+ zl);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到摇摆状态"
									+ " ============================="
									+ zla);
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.defaultFireLevel = gen;
						DjmDhg031PhyFragment.defaultCabinTemp = temp;
						DjmDhg031PhyFragment.defaultSanYuanTemp = bao;
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393318);

						if ("01".equalsIgnoreCase(zl)) {
							DjmDhg031PhyFragment.instance.uiHandler
									.sendEmptyMessage(393222);
						} else {
							DjmDhg031PhyFragment.instance.uiHandler
									.sendEmptyMessage(393223);
						}
						if ("01".equalsIgnoreCase(zla)) {
							DjmDhg031PhyFragment.instance.uiHandler
									.sendEmptyMessage(393224);
						} else {
							DjmDhg031PhyFragment.instance.uiHandler
									.sendEmptyMessage(393225);
						}
					}

					return;
				}
				// -----------------监听接收三个温度(三个及状态位)----------------END

				// -----------------监听接收三个温度(上位机设置的)----------------START
				String zlWenmxx = "55AA08000232010A".replace(" ", "");
				// Only three single-byte values follow this prefix. They fill the same
				// whole-degree cabin field as the frame above, and no status messages follow.
				if (zlWenmxx.equals(str.substring(0, 16))) {
					String zh = str.substring(16, 18);// 点火温度
					String zm = str.substring(18, 20);// 舱内温度
					String zs = str.substring(20, 22);// 三元温度

					int gen = HexUtils.hexToInt(zh);
					int temp = HexUtils.hexToInt(zm);
					int bao = HexUtils.hexToInt(zs);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到点火温度"
									+ " ============================="
									+ zh);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到舱内温度"
									+ " ============================="
									+ temp);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到三元催化器温度"
									+ " ============================="
									+ bao);
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.defaultFireLevel = gen;
						DjmDhg031PhyFragment.defaultCabinTemp = temp;
						DjmDhg031PhyFragment.defaultSanYuanTemp = bao;
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393318);
					}

					return;
				}
				// -----------------监听接收三个温度(上位机设置的)----------------END

				// -----------------下位机版本号----------------
				String zlm1 = "55AA060002330118".replace(" ", "");
				// Same version handling as the 04-address branch: the version is saved to
				// software_version, then 458754 goes to DjmAboutActivity and 393250 to the
				// fragment, each only if that instance exists.
				if (zlm1.equals(str.substring(0, 16))) {
					String zh = str.substring(16, 18);// 版本号(十分之一)
					String v = String
							.valueOf(HexUtils.hexToInt(zh) / 10.0);
					PrefsHelper.putString(
							"software_version", v);
					LogUtil.infoDetail("TAG",
							"=================================  "
									+ "收到下位机版本号"
									+ " ============================="
									+ v);
					if (DjmAboutActivity.instance != null) {
						DjmAboutActivity.instance.messageHandler
								.sendEmptyMessage(458754);
					}
					if (DjmDhg031PhyFragment.instance != null) {
						DjmDhg031PhyFragment.instance.uiHandler
								.sendEmptyMessage(393250);
					}

					return;
				}

			}

		} catch (Exception e) {
			// Any exception, including an out-of-range substring on a short frame, is printed and
			// the frame is dropped; the caller never sees the failure.
			e.printStackTrace();
		}

	}
}
