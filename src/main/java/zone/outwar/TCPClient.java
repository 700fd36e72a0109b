package zone.outwar;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TCPClient extends Service implements Runnable{
    public Handler mHandler;
	public static final String SERVER_IP = System.getProperty("outwar.server", "game-server.example");
    public static final int SERVER_PORT = 31001;
    // message received from the server
    private String mServerMessage;
    // while this is true, the client will continue running
    private boolean mRun = false;
    // used to send messages
    private PrintWriter mBufferOut;
    // used to read messages from the server
    private BufferedReader mBufferIn;
    // receives the messages read from the server
    private OnMessageReceived mMessageListener = null;
    private MainActivity parent;
    public boolean connected = false;
    public boolean restart = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    /**
     *  Constructor of the class. OnMessagedReceived listens for the messages received from server
     */
    public TCPClient(MainActivity mContext, OnMessageReceived listener) {
        mMessageListener = listener;
        parent = mContext;
    }

    /**
     * Sends the message entered by client to the server
     * @param message text entered by client
     */
    public void responseServer(String message){
        if (mBufferOut != null && !mBufferOut.checkError()) {
            mBufferOut.print(message + "\r\n");
            mBufferOut.flush();
        }
    }

    /**
     * Close the connection and release the members
     */
    public void stopClient(){

        mRun = false;

        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }

        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }
    
	public void showToast(final String toast)
	{
	    parent.runOnUiThread(new Runnable() {
	        public void run()
	        {
	            Toast.makeText(parent, toast, Toast.LENGTH_SHORT).show();
	        }
	    });
	}
    
    public void run(){
      	Looper.prepare();
    	mRun=true;        	
        InetAddress serverAddr;
		try {
            serverAddr = InetAddress.getByName(SERVER_IP);
        } catch (Exception e) {
        	showToast(e.toString());
        	connected = false;
        	restart = true;
        	return;
        }
        Socket socket=null;
        try {
            try {
                try {
                    //create a socket to make the connection with the server
                    socket = new Socket(serverAddr, SERVER_PORT);
                    connected = true;
                    parent.runOnUiThread(new Runnable() {
                        public void run() {
                    	parent.loadingImageBack.setVisibility(View.INVISIBLE);  
                    	parent.loadingImageRed.setVisibility(View.INVISIBLE);  
                    	parent.loadingImageGreen.setVisibility(View.VISIBLE); 
                    	parent.loadingImageGreen.bringToFront();
                    	parent.animation2.cancel();
                        }
                    });
                    
                    //sends the message to the server
                    mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

                    //receives the message which the server sends back
                    mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));              
                    responseServer("{\'code\': \'auth\', \'account\':\'"+parent.userAccountName+"\'}");
                    //in this while the client listens for the messages sent by the server
                    while (mRun) {
                        try {
                        	Thread.sleep(50);
                        	while (parent.UIBusy) Thread.sleep(50);
                            mServerMessage = mBufferIn.readLine();
                    		if ((mServerMessage.trim().length()>0) && (mServerMessage != null) && (mMessageListener != null)) {
                    			final String message = mServerMessage;
                    			parent.runOnUiThread(new Runnable() {
                                    public void run() {
                                        //pass the message to the listener, unless stopClient() released it
                                        if (mMessageListener != null) mMessageListener.messageReceived(message);
                                    }
                                });
                                
                             }
                        } catch (InterruptedException e) {
                        	e.printStackTrace();
                        }
                    }
                    // stopped by stopClient(): only the socket is closed
                    return;
                } catch (Exception e) {
                	// the connection could not be made or was lost, unless stopClient() closed it
                	if (!mRun) return;
                }
                parent.runOnUiThread(new Runnable() {
                    public void run() {
                	parent.loadingImageGreen.setVisibility(View.INVISIBLE); 
                	parent.loadingImageBack.setVisibility(View.VISIBLE);  
                	parent.loadingImageBack.bringToFront();
                	parent.loadingImageRed.setVisibility(View.VISIBLE);  
                	parent.loadingImageRed.bringToFront();
                	parent.loadingImageRed.startAnimation(parent.animation2);
                	if (parent.currentPlayer!=null) {
                		parent.currentPlayer.setFireRange(0, 0);
                		parent.player = null;
                		parent.currentPlayer = null;
                		parent.hideAllObjectsPlayers();
                	}
                    }
                });
                connected = false;
                restart = true;
            } finally {
                //the socket must be closed. It is not possible to reconnect to this socket
                // after it is closed, which means a new socket instance has to be created.
            	if (socket != null) socket.close();
            }
        } catch (Exception e) {          	
        	showToast(e.toString());
        	connected = false;
        	restart = true;
        } 
    }
    
    // Listener for the messages received from the server
    public interface OnMessageReceived {
        public void messageReceived(String message);
    }
}
