package com.belberen.sdk.peripherals;

import android.content.Context;
import android.util.Log;

import com.belberen.sdk.CreditCard;
import com.belberen.sdk.Transaction;

class AB320MManager extends PeripheralDevice{
	
    public static final int MARGIN_WIDTH_IN_PIXELS = 20;
    public static final int PRINTABLE_WIDTH_IN_PIXELS = 405;
    public static final int TEXT_LOOP_SIZE = 1000;
    public static final int loopSize = 1000;
	
	private final String STX = "\u0002";
	private final String ETX = "\u0003";
	private final String TRACK_DELIMITER = "\u001c";
	private final int AB320M_MAX_CHARS_PER_LINE = 32;
	
	private int writeSleepTime = 150;
	
	public AB320MManager(Context context, String _deviceAddress, PeripheralDeviceListener _pdl, boolean _verbose, int _type){
		this._deviceAddress = _deviceAddress;
		this._pdl = _pdl;
		this._verbose = _verbose;
		this._type = _type;
		this._context = context;
	}

	@Override
	protected boolean enableMSR() {
		if (!_isConnected){
			return false;
		}
		
		try {
			//Code below adds ACK to our communication with peripheral
			byte[] buf = new byte[1];
			buf[0] = 6;
			if (this.writeData(buf)){
				return true;
			}
			
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
		return false;
	}

	@Override
	protected void disableMSR() {
		//Not used by AB320M
	}

	@Override
	protected boolean listenForData() {
		try {
			
			while (inputStream.available() > 0){
				//keep reading if there's still data already in the buffers.
				inputStream.read();
			}

			while (!stopListening){
				
				byte[] buf = getbytes(100);
				
				if (buf == null){
					continue;
				}
				
				if (Transaction.DEBUG){
					Log.d(this.getClass().getName(), "data length = " + buf.length);
					Log.d(this.getClass().getName(), "dataAvailable");
				}
				
				DeviceUtils.checkE2EMode(_context);
				
				CreditCardUtils ccu = new CreditCardUtils();
				
				if (buf[3] == 49){
					String data = new String(buf, 0, buf.length, "ASCII");
					String[] dataParts = data.split(STX);
					
					if (dataParts.length < 4){
						return false;
					}
					String track1 = "";
					int index = dataParts[1].indexOf("?");
					if (index != -1){
						track1 = dataParts[1].substring(4, index + 1);
					}
					
					String track2 = "";
					index = dataParts[2].indexOf("?");
					if (index == -1){
						index = dataParts[2].indexOf(ETX);
						if (index != -1){
							 track2 = dataParts[2].substring(4, index);
							 track2 += "?";
						}
					} else {
						track2 = dataParts[2].substring(4, index + 1);
					}
					
					CreditCardUtils.TrackInfo ti = ccu.ParseCard(data);
					
					if (this.processorRequiresTrackTwo(_context, ti.track2Data)){
						_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Track2_Missing);
						return false;
					}
					
					if (ti.cardNumber.equals("") || ti.expDate.equals("")){
						_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
						return false;
					} else {
						//at least we got the card number and expiration date...
						if (_pdl != null){
							CreditCard cc = new CreditCard();
							
							if (ti.encrypted){
								cc.setE2EKSN(ti.ksn);
							} else {
								cc.setKSN(ti.ksn);
							}
							cc.setIsEncrypted(ti.encrypted);
							cc.setE2EAlgorithm(this.getE2EAlgorithm());
							cc.setE2ETransactionKeyScheme(this.getE2ETransactionKeyScheme());
							
							cc.setLast4(ti.last4);
							cc.setTrack1Data(ti.track1Data);
							cc.setTrack2Data(ti.track2Data);
							cc.setCardNumber(ti.cardNumber);
							cc.setExpirationDate(ti.expDate);
							cc.setCardHolderName(ti.name);
							
							
							if (_pdl.dataAvailable(cc, PeripheralDeviceListener.CardDataStatus.Good_Read)){
								return true;
							}
							return false;
						} else {
							return false;
						}
						
					}
				} else {
					//This must be another type of card reader, just forward the data onto the manager.
        			String data = ccu.parseUnimagData(buf, false);
        			
        			CreditCardUtils.TrackInfo ti = ccu.ParseBelbeRenCardRead(data);
        			if (this.processorRequiresTrackTwo(_context, ti.track2Data)){
						_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Track2_Missing);
						return false;
					}

					if (_pdl != null){
						CreditCard cc = new CreditCard();
						
						if (ti.encrypted){
							cc.setE2EKSN(ti.ksn);
						} else {
							cc.setKSN(ti.ksn);
						}
						cc.setIsEncrypted(ti.encrypted);
						cc.setE2EAlgorithm(this.getE2EAlgorithm());
						cc.setE2ETransactionKeyScheme(this.getE2ETransactionKeyScheme());
						
						cc.setLast4(ti.last4);
						cc.setTrack1Data(ti.track1Data);
						cc.setTrack2Data(ti.track2Data);
						cc.setCardNumber(ti.cardNumber);
						cc.setExpirationDate(ti.expDate);
						cc.setCardHolderName(ti.name);
						
						if (_pdl.dataAvailable(cc, PeripheralDeviceListener.CardDataStatus.Good_Read)){
							return true;
						}
						return false;
					} else {
						return false;
					}
					
				}
			}
			
			return true;
		
		} catch (Exception ex){
			ex.printStackTrace();
			//this only occurs if there was an error, so report a bad read
			_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
		}
		
		return false;
	}
	
    private byte[] getbytes(int timeout) {
        try {
            int counter = 0;

            byte[] rev = null, revAll = null;

            String strBuffer = "";
            boolean done = false;
            while (!done) {

                int intAvailBytes = inputStream.available();
                if (intAvailBytes > 0) {
                    rev = new byte[intAvailBytes];
                    inputStream.read(rev);
                    revAll = DeviceUtils.concatByteArrays(revAll, rev);
                    strBuffer += new String(rev, "ASCII");
                    
                    //check if all bytes of the message were read
                    if (revAll != null && revAll.length > 3) {
						if (revAll[3] == 49){
							//This is a battery powered AB307 and we will wait for the etx markers
							//of the tracks to appear.
							int pos = strBuffer.indexOf(ETX);
							
							if (pos != -1){
								pos = strBuffer.indexOf(ETX, pos + 1);
								
								if (pos != -1){
									
									pos = strBuffer.indexOf(ETX, pos + 1);
									
									if (pos != -1){
										done = true;
									}
								}
							}
						} else {
							byte[] wordBytes = new byte[2];
							wordBytes[0] = revAll[2];
							wordBytes[1] = revAll[1];
							String msgLenStr = DeviceUtils.byteArrayToString(wordBytes);
							int msgLen = Integer.parseInt(msgLenStr, 16);
							if (msgLen == revAll.length - 6) {
								done = true;
							}
						}
                    }

                } else {
                    counter++;
                    if (counter > timeout) {
                        //timed out, return whatever was read so far
                        done = true;
                    } else {
                        DeviceUtils.Sleep(10);
                    }
                }
            } //end while(!done)
            
            if (revAll != null && revAll.length > 0) {
                return revAll;
            }
            
            return null;

        } catch (Exception ex) {
            System.out.println("ex in getbytes()=" + ex.toString());
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
	 * Sends the string of text passed in to the peripheral.   Assumes that all
	 * of the text has been formatted prior to calling this function and that 
	 * no autoformatting of the string will happen. This is primarily used to
	 * send AB320M commands and low level commands to the peripheral device.
	 * 
	 * @param s
	 *            The string of text to be sent to the peripheral.
	 */
    @Override
    public void print(String s){
    	if (!this._isConnected){
    		return;
    	}
    	
    	
    	try {
    		while (s.length() > loopSize){
				String printString = s.substring(0, loopSize);
				this.writeData(printString.getBytes());
				Thread.sleep(s.length());
				s = s.substring(loopSize);
			}
			
			this.writeData(s.getBytes());
			Thread.sleep(s.length());
			
    	} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    @Override
    public void printGraphic(byte[] graphic, int width, int height){
    	
    	//TODO: needs to be implemented
    	print("\n \n");
    }

    @Override
    public int getCharsPerLine(){
    	return this.AB320M_MAX_CHARS_PER_LINE;
    }
    
	/**
	 * Returns the device's index in InternalNames
	 * @return the device index
	 */
	@Override
	public int getDeviceIndex(){
		return AB320M;
	}
	
	

	/**
	 * Returns true if this peripheral device supports an MSR.
	 * @return true/false
	 */
	@Override
	public boolean isMsrCapable() {
		return true;
	}
	
	/**
	 * Returns true if this peripheral device supports a printer.
	 * @return true/false
	 */
	@Override
	public boolean isPrinterCapable() {
		return true;
	}
	
	@Override
	public boolean isTaxiMeterCapable(){
		return false;
	}
	
	@Override
    public boolean isE2ECapable(){
    	return true;
    }

	@Override
	public void getSerialNumberFromPeripheral() {
    	//Not supported by AB320M
	}

	@Override
	public String getE2ETransactionKeyScheme() {
		return "1";
	}

	@Override
	public String getE2EAlgorithm() {
		return "1";
	}
    

}// end class
