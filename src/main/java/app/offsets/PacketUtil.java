/*
 * Assembles fixed-layout command packets through static methods with no shared state. Each builder
 * writes a payload array, passes it to CommandBuilder.checksum and splits the result into two
 * bytes. It then returns a new array of 0x55, 0xaa, the payload bytes and those two checksum
 * bytes, so the checksum covers the payload only. bytesToHex renders a byte array as uppercase hex
 * text, mapIndex reorders a selection index, and lookupWordBytes supplies the two bytes placed
 * after strength in the extended frame.
 */
package app.offsets;

import android.annotation.SuppressLint;

import app.util.CommandBuilder;

public class PacketUtil {
	
	@SuppressLint("DefaultLocale")
	public static String bytesToHex(byte[] bytes)
	{
		StringBuffer hex = new StringBuffer(bytes.length);
		int digital;
		for (int i = 0; i < bytes.length; i++) 
		{
			// Masking with 0xff removes the sign, so byte -1 gives 255 and "FF", while byte 10
			// gives "a" and is padded to "0A"; an empty array returns an empty string.
			digital = bytes[i] & 0xff;
			if(Integer.toHexString(digital).length()<2)
			{
				hex.append(0);
			}
			hex.append(Integer.toHexString(digital).toUpperCase());
		}
		return hex.toString();
	}
	
	/**
	 * strength above 255 selects the 12-byte form, otherwise the 13-byte form with a zero before
	 * strength; every argument is cast to a single byte.
	 */
	public static byte[] buildExtendedFrame(int channel, int strength, int stall) {
		byte[] frame1 = new byte[] {(byte)0x0c,(byte)0x00,(byte)0x09,(byte)0x31,(byte)0x02,(byte)0x3a,(byte)channel,(byte)0x00,(byte)strength,(byte)0x00,(byte)0,(byte)0,};
		byte[] frame2 = new byte[] {(byte)0x0c,(byte)0x00,(byte)0x09,(byte)0x31,(byte)0x02,(byte)0x3a,(byte)channel,(byte)0x00,(byte)0,(byte)strength,(byte)0x00,(byte)0,(byte)0,};

		// The checksum is computed over this array, but the packet returned below is rebuilt from
		// literals, so a payload byte changed in one place must be changed in the other as well.
		byte[] frame = strength > 255 ? frame1 : frame2;
		// the word bytes follow strength: index 10 in the short frame, 11 in the long one
		int wordIndex = strength > 255 ? 10 : 11;
		
		// Both branches write the same bytes; stall only selects the word bytes through
		// lookupWordBytes, so values outside 1..15 give two zero bytes.
		if (stall > 255) {
			frame[wordIndex] = lookupWordBytes(stall)[0];
			frame[wordIndex + 1] = lookupWordBytes(stall)[1];
		} else {
			frame[wordIndex] = lookupWordBytes(stall)[0];
			frame[wordIndex + 1] = lookupWordBytes(stall)[1];
		} 
		// The checksum is zero-padded to four hex digits and split into a high and a low byte:
		// 0x01a3 gives "01" and "a3", so checksum1 is 1 and checksum2 is 163.
		String cArray = String.format("%04x", CommandBuilder.checksum(frame));
		String checksumSubstr1 = cArray.substring(0,2);
		String checksumSubstr2 = cArray.substring(2,4);
		int checksum1 = Integer.parseInt(checksumSubstr1,16);
		int checksum2 = Integer.parseInt(checksumSubstr2,16);
		
		byte[] returnArray;
		
		// Strength above 255 gives a 16-byte packet (2 prefix, 12 payload, 2 checksum); otherwise
		// it is 17 bytes, with the extra zero before strength.
		if (strength > 255) {
			if (stall > 255) {
				byte[] c = new byte[]{(byte)0x55,(byte)0xaa,(byte)0x0c,(byte)0x00,(byte)0x09,(byte)0x31,(byte)0x02,(byte)0x3a,(byte)channel,(byte)0x00,(byte)strength,(byte)0x00,lookupWordBytes(stall)[0],lookupWordBytes(stall)[1],(byte)checksum1,(byte)checksum2};
				returnArray = c; 
			} else {
				byte[] c = new byte[]{(byte)0x55,(byte)0xaa,(byte)0x0c,(byte)0x00,(byte)0x09,(byte)0x31,(byte)0x02,(byte)0x3a,(byte)channel,(byte)0x00,(byte)strength,(byte)0x00,lookupWordBytes(stall)[0],lookupWordBytes(stall)[1],(byte)checksum1,(byte)checksum2};
				returnArray = c; 
			}
		} else {
			if (stall > 255) {
				byte[] c = new byte[]{(byte)0x55,(byte)0xaa,(byte)0x0c,(byte)0x00,(byte)0x09,(byte)0x31,(byte)0x02,(byte)0x3a,(byte)channel,(byte)0x00,(byte)0x00,(byte)strength,(byte)0x00,lookupWordBytes(stall)[0],lookupWordBytes(stall)[1],(byte)checksum1,(byte)checksum2};
				returnArray = c; 
			} else {
				byte[] c = new byte[]{(byte)0x55,(byte)0xaa,(byte)0x0c,(byte)0x00,(byte)0x09,(byte)0x31,(byte)0x02,(byte)0x3a,(byte)channel,(byte)0x00,(byte)0x00,(byte)strength,(byte)0x00,lookupWordBytes(stall)[0],lookupWordBytes(stall)[1],(byte)checksum1,(byte)checksum2};
				returnArray = c; 
			}
		}
		return returnArray;
	}
	
	/**
	 * Builds a 12-byte packet from an 8-byte payload whose last two bytes are channel and
	 * waveform, each cast to one byte, with the checksum split as in buildExtendedFrame.
	 */
	public static byte[] buildFrameWith43(int channel, int waveform) {
		byte[] payload = new byte[]{(byte)0x07,(byte)0x00,(byte)0x09,(byte)0x31,(byte)0x02,(byte)0x2b,(byte)channel,(byte)waveform,};
		String cArray = String.format("%04x", CommandBuilder.checksum(payload));
		String checksumSubstr1 = cArray.substring(0,2);
		String checksumSubstr2 = cArray.substring(2,4);
		int checksum1 = Integer.parseInt(checksumSubstr1,16);
		int checksum2 = Integer.parseInt(checksumSubstr2,16);
		byte[] packet = new byte[]{(byte)0x55,(byte)0xaa,(byte)0x07,(byte)0x00,(byte)0x09,(byte)0x31,(byte)0x02,(byte)0x2b,(byte)channel,(byte)waveform,(byte)checksum1,(byte)checksum2};
		return packet;
	}
	
	/**
	 * Same layout as buildFrameWith43, differing only in the sixth payload byte, with on as the
	 * last payload byte.
	 */
	public static byte[] buildFrameWith2(int channel, int on) {
		byte[] payload = new byte[]{(byte)0x07,(byte)0x00,(byte)0x09,(byte)0x31,(byte)0x02,(byte)0x02,(byte)channel,(byte)on,};
		String cArray = String.format("%04x", CommandBuilder.checksum(payload));
		String checksumSubstr1 = cArray.substring(0,2);
		String checksumSubstr2 = cArray.substring(2,4);
		int checksum1 = Integer.parseInt(checksumSubstr1,16);
		int checksum2 = Integer.parseInt(checksumSubstr2,16);
		byte[] packet = new byte[]{(byte)0x55,(byte)0xaa,(byte)0x07,(byte)0x00,(byte)0x09,(byte)0x31,(byte)0x02,(byte)0x02,(byte)channel,(byte)on,(byte)checksum1,(byte)checksum2};
		return packet;
	}
	
	 /**
	  * Reverses each block of five: 1..5 map to 5..1 and 6..10 map to 10..6, so 2 gives 4 and 7
	  * gives 9; any other value, including 0 and negatives, returns 0.
	  */
	 public static int mapIndex(int selectedIndex) {
	    	
	    	int mappedIndex = 0;
	    	
	    	switch(selectedIndex) {
	    	case 1:
	    		mappedIndex = 5;
	    		break;
	    	case 2:
	    		mappedIndex = 4;
	    		break;
	    	case 3:
	    		mappedIndex = 3;
	    		break;
	    	case 4:
	    		mappedIndex = 2;
	    		break;
	    	case 5:
	    		mappedIndex = 1;
	    		break;
	    	case 6:
	    		mappedIndex = 10;
	    		break;	
	    	case 7:
	    		mappedIndex = 9;
	    		break;
	    	case 8:
	    		mappedIndex = 8;
	    		break;
	    	case 9:
	    		mappedIndex = 7;
	    		break;
	    	case 10:
	    		mappedIndex = 6;
	    		break;	
	    	}
	    	return mappedIndex;
	    }
	
	/**
	 * Returns a fresh two-byte array on each call. Multipliers 1 to 15 pick a fixed pair, with the
	 * first byte zero from 6 on, and any other value leaves both bytes zero.
	 */
	private static byte[] lookupWordBytes(int multiplier) {
		byte[] fwbytes = {0,0};
		switch(multiplier) {
		case 1:
			fwbytes[0] = 0x1f;
			fwbytes[1] = 0x40;
			break;
		case 2:
			fwbytes[0] = 0x0f;
			fwbytes[1] = (byte)0xa0;
			break;
		case 3:
			fwbytes[0] = 0x07;
			fwbytes[1] = (byte)0xd0;
			break;
		case 4:
			fwbytes[0] = 0x03;
			fwbytes[1] = (byte)0xe8;
			break;
		case 5:
			fwbytes[0] = 0x01;
			fwbytes[1] = (byte)0xf4;
			break;
		case 6:
			fwbytes[0] = 0;
			fwbytes[1] = (byte)0xfa;
			break;
		case 7:
			fwbytes[1] = (byte)0x7e;
			break;
		case 8:
			fwbytes[1] = (byte)0x5a;
			break;
		case 9:
			fwbytes[1] = (byte)0x3f;
			break;
		case 10:
			fwbytes[1] = (byte)0x2b;
			break;
		case 11:
			fwbytes[1] = (byte)0x1e;
			break;
		case 12:
			fwbytes[1] = (byte)0x17;
			break;
		case 13:
			fwbytes[1] = (byte)0x10;
			break;
		case 14:
			fwbytes[1] = (byte)0x0d;
			break;
		case 15:
			fwbytes[1] = (byte)0x0a;
			break;
		}
		return fwbytes;
	}
}
