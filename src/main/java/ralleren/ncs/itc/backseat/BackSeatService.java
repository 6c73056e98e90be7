package ralleren.ncs.itc.backseat;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.CabDispatch;
import ralleren.ncs.TaxiPlexer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BackSeatService extends Service
{
    private final BackSeatBinder backSeatBinder = new BackSeatBinder();
    private Thread msgReceiverThread_PIM;
    private Thread msgSenderThread_PIM;
    private TimerTask pimStatusCheckerTimerTask;
    private Timer pimStatusCheckerScheduler = new Timer();

    protected static String packetRcvd;
    protected static final Map<Long, byte[]> out_msg_list = new ConcurrentHashMap<>();
    public static List<BackSeatMessage> msg_listeners = new ArrayList<>();
    public static InetAddress BackSeat_Address = null;

    static int BACKSEAT_PORT = 4442;
    static DatagramSocket BackSeatSocket = null;

    public static boolean backseat_connection_error = true;

    // Network check variable
    private boolean network_exception = false;

    /**
     * All the Runnables for the threads are defined here.
     */

    // I) Receiver Runnable
    private final Runnable receiver_Runnable_PIM = new Runnable()
    {
        @Override
        public void run()
        {
            Thread.currentThread().setName("Receiver_PIM");
            while (!Thread.interrupted())
            {
                try
                {
                    // Create packet to store message from socket(Server)
                    DatagramPacket inPacket = new DatagramPacket(new byte[2048], 2048);
                    inPacket.setLength(2048);

                    // Receive Response from PIM
                    BackSeatSocket.receive(inPacket);
                    // Only the size is logged, the payload may carry card data
                    Log.w("Bytes from PIM", "Received " + inPacket.getLength() + " bytes");

                    // Get the complete message recieved from backseat
                    packetRcvd = MessageReader.getPIMMessage(inPacket);

                    // Parse received message
                    if (packetRcvd != null)
                    {
                        JSONObject msgObj = new JSONObject(packetRcvd);

                        if(msgObj.has("MessageType"))
                        {
                            if(msgObj.getInt("MessageType") == 100)
                            {
                                // Register for communication with backseat
                                if (!msgObj.has("whichIP"))
                                {
                                    try
                                    {
                                        InetAddress[] addresses = InetAddress.getAllByName(msgObj.getString("ipAddress"));
                                        if (addresses.length > 0)
                                        {
                                            // The tablet's own address only (the sender's), and no other host's while a tablet holds the link
                                            if(msgObj.has("vehicleNumber") && msgObj.getString("vehicleNumber").equalsIgnoreCase(AVL_Service.pref.getString("VehicleID", "0"))
                                                    && addresses[0].equals(inPacket.getAddress()) && (BackSeat_Address == null || BackSeat_Address.equals(addresses[0])))
                                            {
                                                BackSeat_Address = addresses[0];
                                                if (backseat_connection_error)
                                                {
                                                    backseat_connection_error = false;
                                                    for (BackSeatMessage listener : msg_listeners)
                                                    {
                                                        listener.ITCBackseatConnectionStatus(true);
                                                    }
                                                }
                                                updateBackSeatConnectionStatus();

                                                TaxiPlexer.taxiPlexer.updateSwiperStatus();
                                            }
                                        }
                                    } catch (Exception networkException)
                                    {
                                        networkException.printStackTrace();
                                    }
                                }

                                continue;
                            }

                            // Messages (card data, payments, acks) count only from the registered tablet
                            if (!inPacket.getAddress().equals(BackSeat_Address))
                            {
                                continue;
                            }

                            // Send handshake if msg_type != ACK
                            if (msgObj.getInt("AckType") == 0)
                            {
                                if (msgObj.getInt("MessageType") != 3016)   // Banner didn't require REPLY
                                {
                                    msgObj.put("AckType", 2);
                                    String msgToSend = msgObj.toString() + "\u0004";
                                    byte[] bytesToSend = msgToSend.getBytes();
                                    synchronized (out_msg_list)
                                    {
                                        out_msg_list.put(Long.MIN_VALUE, bytesToSend);
                                        out_msg_list.notifyAll();
                                    }
                                }


                                if(msgObj.has("vehicleNumber") && msgObj.getString("vehicleNumber").equalsIgnoreCase(AVL_Service.pref.getString("VehicleID", "0")))
                                {
                                    if(msgObj.getInt("MessageType") == 3001)
                                    {
                                        // Received TIP info from BackSeat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receiveTipFromBackSeat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3000)
                                    {
                                        // Receive Drop Off Location from BackSeat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receiveDropOffAddressFromBackSeat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3002)
                                    {
                                        // Receive Payment Method selection from BackSeat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivePaymentMethodSelectionFromBackSeat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3003)
                                    {
                                        // Receive PromoCode from Passenger
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivePromoCodeFromBackSeat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3004)
                                    {
                                        // Close Payment Screen Request from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivedClosePaymentRequestFromBackseat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3005)
                                    {
                                        // Ingenico Credit Card Payment Processed Successfully from PIM
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receiveIngenicoPaymentSuccessfulFromBackSeat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 2009)
                                    {
                                        // Receive CreditCard Info from BackSeat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receiveCreditCardInfoFromBackSeat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3006)
                                    {
                                        // Update Required Message from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receiveBackseatUpdateRequiredFromBackseat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3007)
                                    {
                                        // Received Decrypted Card Data from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivedDecryptedCardDataFromBackseat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3011)
                                    {
                                        // Received Swipe Response from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivedSwipeResponseFromBackseat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3012)
                                    {
                                        // Received PreAuth Response from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivedPreAuthResponseFromBackseat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3013)
                                    {
                                        // Received PrePay Sale Response from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivedPrePaySaleResponseFromBackseat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3015)
                                    {
                                        // Received Swipe Cancelled Response from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivedSwipeCancelledResponseFromBackseat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3008)
                                    {
                                        // Received Ingenico Connectivity Status from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivedIngenicoConnectivityStatusFromBackseat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3009)
                                    {
                                        // Received Shut Down Call from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivedShutDownCallFromBackseat(msgObj);
                                        }
                                    }
                                    else if(msgObj.getInt("MessageType") == 3010)
                                    {
                                        // Received Meter Data from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivedMeterDataFromBackseat(msgObj);
                                        }
                                    }else if(msgObj.getInt("MessageType") == 3016)
                                    {
                                        // Received Banner Message from Backseat
                                        for (BackSeatMessage listener : msg_listeners)
                                        {
                                            listener.receivedBannerMessageFromBackseat(msgObj);
                                        }
                                    }
                                }
                            }
                            else if (msgObj.getInt("AckType") == 2) // ACK Received from backseat
                            {
                                synchronized (out_msg_list)
                                {
                                    for (Map.Entry<Long, byte[]> msg : out_msg_list.entrySet())
                                    {
                                        if (msgObj.getLong("MsgTag") == msg.getKey())
                                        {
                                            out_msg_list.remove(msg.getKey());
                                        }
                                    }
                                    out_msg_list.notifyAll();
                                }
                            }
                        }
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };



    private void updateBackSeatConnectionStatus()
    {
        try
        {
            if(!TaxiPlexer.taxiPlexer.isSwiperConnected)
            {
                TaxiPlexer.taxiPlexer.sendSwiperStatusInquiryRequestToBackSeat();
            }
            if (pimStatusCheckerTimerTask != null)
            {
                pimStatusCheckerTimerTask.cancel();
                pimStatusCheckerScheduler.purge();
            }

            pimStatusCheckerTimerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    backseat_connection_error = true;
                    for (BackSeatMessage listener : msg_listeners)
                    {
                        BackSeat_Address = null;
                        listener.ITCBackseatConnectionStatus(false);
                    }
                }
            };
            pimStatusCheckerScheduler.schedule(pimStatusCheckerTimerTask, 35000);    // 35 seconds
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }






    /**
     * II) Sender Runnable
     */
    private final Runnable sender_Runnable = new Runnable()
    {
        public void run()
        {
            while (!Thread.interrupted())
            {
                try
                {
                    // Get Message from the outgoing queue to Send to PIM
                    synchronized (out_msg_list)
                    {
                        if (!out_msg_list.isEmpty())
                        {
                            if (BackSeat_Address != null)
                            {
                                // Get the msg with min timeStamp value
                                Long msgTag = Collections.min(out_msg_list.keySet());
                                byte[] msg = out_msg_list.get(msgTag);

                                // Send Message over to PIM
                                DatagramPacket packetToSend = new DatagramPacket(msg, msg.length, BackSeat_Address, BACKSEAT_PORT);
                                BackSeatSocket.send(packetToSend);

                                if (network_exception)
                                {
                                    network_exception = false;
                                }

                                String msgToSend = new String(packetToSend.getData());
                                // Only the size is logged, the payload may carry card data
                                Log.w("Bytes to PIM", "Sent " + msg.length + " bytes");

                                // Remove this if it is an ACK, ACKs are sent only once
                                JSONObject jsonObject = new JSONObject(msgToSend);
                                if (jsonObject.has("AckType") && jsonObject.getInt("AckType") == 2)
                                {
                                    out_msg_list.remove(msgTag);
                                }
                            }
                            out_msg_list.notifyAll();
                            out_msg_list.wait(3000);
                        }
                    }
                } catch (InterruptedException e)
                {
                    // interruptThreads() while waiting: stop, as the loop does when interrupted
                    break;
                } catch (IOException e)
                {
                    backseat_connection_error = true;
                } catch (Exception e)
                {
                    backseat_connection_error = true;
                }
            }
        }
    };



    private static InetAddress getBroadcastAddress() throws IOException
    {
        WifiManager wifi = (WifiManager) CabDispatch.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
        {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }


    /**
     * Method to configure UDP Datagram socket connectivity with Backseat
     */
    public static boolean connectToBackSeat()
    {
        boolean connectSuccess = false;
        try
        {
            if (BackSeatSocket == null)
            {
                BackSeatSocket = new DatagramSocket(BACKSEAT_PORT);
                BackSeatSocket.setReceiveBufferSize(Integer.MAX_VALUE);
                BackSeatSocket.setSendBufferSize(Integer.MAX_VALUE);
            }
            connectSuccess = true;
        } catch (Exception ex)
        {
            connectSuccess = false;
        }
        return connectSuccess;
    }


    private TimerTask timertaskForBackSeatAddress = null;
    private Timer timerForBackSeatAddress = new Timer();
    public void findBackSeatIPAddress()
    {
        BackSeat_Address = null;
        if (timertaskForBackSeatAddress != null)
        {
            timertaskForBackSeatAddress.cancel();
            timerForBackSeatAddress.purge();
        }

        timertaskForBackSeatAddress = new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    String ipAddress = AVL_Service.getWifiApIpAddress();

                    if (ipAddress != null)
                    {
                        String iptest = ipAddress.split("\\.")[0] + "." + ipAddress.split("\\.")[1] + "."+ ipAddress.split("\\.")[2];
                        if(BackSeat_Address == null)
                        {
                            int i = 1;
                            while (i <= 254)
                            {
                                String test = iptest + "." + Integer.toString(i);
                                if (!test.equalsIgnoreCase(ipAddress))
                                {
                                    InetAddress[] InetArray = InetAddress.getAllByName(test);
                                    if (InetArray.length > 0)
                                    {
                                        InetAddress address = InetArray[0];

                                        JSONObject msgObj = new JSONObject();
                                        msgObj.put("MessageType", 100);
                                        msgObj.put("ipAddress", ipAddress);
                                        msgObj.put("vehicleNumber", AVL_Service.pref.getString("VehicleID", "0"));
                                        msgObj.put("DIM_IMEI", AVL_Service.deviceID);
                                        msgObj.put("driverID", AVL_Service.pref.getString("DriverID", "unknown"));
                                        msgObj.put("isDriverLogin", AVL_Service.isloggedIn);
                                        msgObj.put("currentLatitude", Double.valueOf(AVL_Service.pref.getString("LastLatitude", "0")));
                                        msgObj.put("currentLongitude", Double.valueOf(AVL_Service.pref.getString("LastLongitude", "0")));
                                        msgObj.put("deviceLocation", AVL_Service.address);
                                        String msgToSend = msgObj.toString() + "\u0004";
                                        byte[] bytesToSend = msgToSend.getBytes();

                                        DatagramPacket packetToSend = new DatagramPacket(bytesToSend, bytesToSend.length, address, BACKSEAT_PORT);
                                        BackSeatSocket.send(packetToSend);
                                        Log.w("Bytes to PIM", new String(bytesToSend));
                                    }
                                }
                                i++;
                            }
                        }
                        else
                        {
                            JSONObject msgObj = new JSONObject();
                            msgObj.put("MessageType", 100);
                            msgObj.put("ipAddress", ipAddress);
                            msgObj.put("vehicleNumber", AVL_Service.pref.getString("VehicleID", "0"));
                            msgObj.put("DIM_IMEI", AVL_Service.deviceID);
                            msgObj.put("driverID", AVL_Service.pref.getString("DriverID", "unknown"));
                            msgObj.put("isDriverLogin", AVL_Service.isloggedIn);
                            msgObj.put("currentLatitude", Double.valueOf(AVL_Service.pref.getString("LastLatitude", "0")));
                            msgObj.put("currentLongitude", Double.valueOf(AVL_Service.pref.getString("LastLongitude", "0")));
                            msgObj.put("deviceLocation", AVL_Service.address);
                            String msgToSend = msgObj.toString() + "\u0004";
                            byte[] bytesToSend = msgToSend.getBytes();

                            DatagramPacket packetToSend = new DatagramPacket(bytesToSend, bytesToSend.length, BackSeat_Address, BACKSEAT_PORT);
                            BackSeatSocket.send(packetToSend);
                            Log.w("Bytes to PIM", new String(bytesToSend));
                        }
                    }
                    else
                    {
                        BackSeat_Address = null;
                        backseat_connection_error = true;
                        for (BackSeatMessage listener : msg_listeners)
                        {
                            listener.ITCBackseatConnectionStatus(false);
                        }
                     }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        timerForBackSeatAddress.schedule(timertaskForBackSeatAddress, 0, 10000);    // Every 10 seconds
    }



    private void logException(String MSG)
    {
        for (BackSeatMessage listener : msg_listeners)
        {
            listener.logException(MSG);
        }
    }




    /**
     * Binder class handed to clients bound to this service
     */
    public class BackSeatBinder extends Binder
    {
        public void startService()
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        setName("onBackSeatServiceStart");

                        // Connect with BackSeat Pim device over UDP socket
                        if (connectToBackSeat())
                        {

                            // Service 1: PIM - Receiver thread
                            if (msgReceiverThread_PIM == null || msgReceiverThread_PIM.getState().equals(Thread.State.TERMINATED))
                            {
                                msgReceiverThread_PIM = new Thread(null, receiver_Runnable_PIM, "Backseat_Receiver_Thread");
                            }
                            if (msgReceiverThread_PIM.getState().equals(Thread.State.NEW))
                            {
                                msgReceiverThread_PIM.start();
                            }

                            // Service 2: PIM - Sender thread
                            if (msgSenderThread_PIM == null || msgSenderThread_PIM.getState().equals(Thread.State.TERMINATED))
                            {
                                msgSenderThread_PIM = new Thread(null, sender_Runnable, "Backseat_Sender_Thread");
                            }
                            if (msgSenderThread_PIM.getState().equals(Thread.State.NEW))
                            {
                                msgSenderThread_PIM.start();
                            }
                            findBackSeatIPAddress();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        public void interruptThreads()
        {
            try
            {
                if (msgReceiverThread_PIM != null && BackSeatSocket != null)
                {
                    msgReceiverThread_PIM.interrupt();
                    msgSenderThread_PIM.interrupt();
                    // the receiver waits in receive(), which only the socket's closing ends
                    BackSeatSocket.close();
                    BackSeatSocket = null;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public void addMessageListener(BackSeatMessage listener)
        {
            if (!msg_listeners.contains(listener))
            {
                msg_listeners.add(listener);
                Log.w(getClass().getSimpleName(), "Added new Message Listener.  Count: " + msg_listeners.size());
            }
            else
            {
                Log.w(getClass().getSimpleName(), "Message Listener already exists.  Count: " + msg_listeners.size());
            }
        }

        public void removeMessageListener(BackSeatMessage listener)
        {
            if (msg_listeners.contains(listener))
            {
                msg_listeners.remove(listener);
                BackSeat_Address = null;
                Log.w(getClass().getSimpleName(), "Removed IMessageListener.  Count: " + msg_listeners.size());
            }
            else
            {
                Log.w(getClass().getSimpleName(), "IMessageListener is not a listener.  Count: " + msg_listeners.size());
            }
        }

        public void sendMessageToBackSeat(JSONObject msgBody)
        {
            try
            {
                msgBody.put("AckType", 0);
                msgBody.put("MsgTag", System.nanoTime());
                String msgToSend = msgBody.toString() + "\u0004";
                byte[] bytesToSend = msgToSend.getBytes();
                synchronized (out_msg_list)
                {
                    out_msg_list.put(msgBody.getLong("MsgTag"), bytesToSend);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }



    public void loggedOff()
    {
        if(timertaskForBackSeatAddress != null)
        {
            timertaskForBackSeatAddress.cancel();
            timerForBackSeatAddress.purge();
        }
        BackSeat_Address = null;
    }

    /**
     * Clears all msg queues in use.
     */
    public void clearMsgQueues()
    {
        synchronized (out_msg_list)
        {
            out_msg_list.clear();
            out_msg_list.notifyAll();
        }
    }



    @Override
    public void onDestroy()
    {
        Log.d("Backseat_Service", "onDestroy() Called");
        loggedOff();
        clearMsgQueues();
        backSeatBinder.interruptThreads();
        // The link ends with the service: reported down now, not by the status timer later
        if (pimStatusCheckerTimerTask != null && pimStatusCheckerTimerTask.cancel())
        {
            pimStatusCheckerTimerTask.run();
        }
        pimStatusCheckerScheduler.cancel();
        timerForBackSeatAddress.cancel();
        super.onDestroy();
    }



    /**
     * Method to check internet connectivity
     *
     * @return true if connected to internet else return false.
     */
    public boolean isNetworkConnected()
    {
        try
        {
            ConnectivityManager cnn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cnn.getActiveNetworkInfo() != null && cnn.getActiveNetworkInfo().isConnected())
            {
                return true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }



    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d("Backseat_Service", "onBind() Called");

        if(AVL_Service.AllowBanner)
        {
            TaxiPlexer.taxiPlexer.startBannerService();
        }
        else
        {
            openBannerApplication(BackSeatService.this,"ralleren.banner.barwood");
        }


        for (BackSeatMessage listener : msg_listeners)
        {
            listener.showToast("BACKSEAT SERVICE STARTED");
        }

        return backSeatBinder;
    }



    @Override
    public boolean onUnbind(Intent intent)
    {
        for (BackSeatMessage listener : msg_listeners)
        {
            listener.showToast("BACKSEAT SERVICE STOPPED");
        }
        return super.onUnbind(intent);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("Backseat_Service", "onStartCommand() Called");
        return START_STICKY;
    }



    public static void openBannerApplication(Context context, String packageName)
    {
        try
        {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null)
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    private void unregisterReceiver()
    {
        unregisterReceiver(wifiFinderReceiver);
    }

    BroadcastReceiver wifiFinderReceiver;

    public enum DeviceType
    {
        PIM,
        METER
    }


    public static class MessageReader
    {
        int messageId;
        static int bytesRead;
        static String rcvdString;
        static String[] msgArray;
        static String messageReceived;
        protected static Map<String, String> msg_tag = new HashMap<String, String>();


        public static String getPIMMessage(DatagramPacket packet)
        {
            bytesRead = packet.getLength();
            byte[] networkMessageBytes = new byte[bytesRead];
            System.arraycopy(packet.getData(), 0, networkMessageBytes, 0, bytesRead);
            messageReceived = "";
            rcvdString = new String(networkMessageBytes);
            msgArray = rcvdString.split(Character.toString((char) 4));
            try
            {
                messageReceived = msgArray[0];
                rcvdString = null;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return messageReceived;
        }
    }
}
