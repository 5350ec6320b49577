package com.evvebex.sunflower.tcp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.utils.DateUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push channel: one socket to the server at the setting "sunflower.tcp" (host:port; by default
 * the REST host and TCP_PORT), framed by DataPackage. login() connects, sends the handshake with the
 * user's session token and then a heartbeat every HEARTBEAT_SECONDS; a lost socket is reported as
 * the "fail" broadcast and reconnected while the user stays logged in. Every frame from the server
 * becomes the ordered, in-app broadcast its receiver listens for.
 *
 * Connecting, writing and dispatching run on one background thread, so the socket, the sequence
 * counter and the pending maps are only touched there; a second thread per socket blocks on reads.
 */
public class TcpConnectionManager {

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final long HEARTBEAT_SECONDS = 30;
    private static final long RECONNECT_SECONDS = 10;
    private static final long RECEIPT_TIMEOUT_SECONDS = 15;
    /**
     * Report interval asked of the child for real-time positions: TraceActivity polls every 10 s.
     */
    private static final int IN_TIME_POSITION_FREQ = 10;
    /**
     * Child commands whose error reply means "child offline"; only the latest ones are kept.
     */
    private static final int MAX_CHILD_COMMANDS = 64;

    private static TcpConnectionManager sInstance;

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "tcp-channel");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Context mContext;
    /** Broadcasts waiting for the main thread (guarded by itself), sent one per turn of its loop. */
    private final LinkedList<Intent> mBroadcasts = new LinkedList<Intent>();
    private Handler mMainHandler;
    /**
     * Sends the oldest waiting broadcast and comes back after the first receiver has had it, so two
     * ordered broadcasts never wait for the same receiver at once.
     */
    private final Runnable mBroadcastTask = new Runnable() {
        @Override
        public void run() {
            synchronized (mBroadcasts) {
                Intent next = mBroadcasts.poll();
                if (next != null) {
                    mContext.sendOrderedBroadcast(next, null);
                }
                if (!mBroadcasts.isEmpty()) {
                    mMainHandler.post(this);
                }
            }
        }
    };
    /** Set by login(), cleared by logout(), a kick off or a refused handshake. */
    private volatile boolean mWanted = false;
    /** The socket is open and the server accepted the handshake. */
    private volatile boolean mConnected = false;

    // Only touched on mExecutor's thread.
    private Socket mSocket;
    private OutputStream mOut;
    private short mSeq = 0;
    private ScheduledFuture<?> mHeartbeat;
    private ScheduledFuture<?> mReconnect;
    private final Map<Short, PendingMessage> mPendingMessages = new HashMap<Short, PendingMessage>();
    private final Map<Short, Short> mChildCommands = new LinkedHashMap<Short, Short>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Short, Short> eldest) {
            return size() > MAX_CHILD_COMMANDS;
        }
    };

    private final Runnable mConnectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    private final Runnable mHeartbeatTask = new Runnable() {
        @Override
        public void run() {
            try {
                write(TcpConstants.TCP_CMD_HEARTBEAT, DataPackage.heartbeat());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private static class PendingMessage {
        final IMMessage message;
        final IMCallback callback;

        PendingMessage(IMMessage message, IMCallback callback) {
            this.message = message;
            this.callback = callback;
        }
    }

    public static synchronized TcpConnectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new TcpConnectionManager();
        }
        return sInstance;
    }

    private TcpConnectionManager() {
    }

    /**
     * Keeps the application context; a channel left from an earlier application instance is closed.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(context.getMainLooper());
        synchronized (mBroadcasts) {
            mBroadcasts.clear();
        }
        logout();
    }

    /**
     * Connects and shakes hands in the background. Does nothing while a socket is open or being
     * opened.
     */
    public void login() {
        mWanted = true;
        mExecutor.execute(mConnectTask);
    }

    /**
     * Stops the heartbeat and reconnecting and closes the socket; messages still waiting for a
     * receipt are dropped without a callback.
     */
    public void logout() {
        mWanted = false;
        mConnected = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mReconnect != null) {
                    mReconnect.cancel(false);
                    mReconnect = null;
                }
                closeSocket(false);
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Asks for the online state of every local child; the answers arrive as "online_status".
     */
    public void queryOnlineUsers() {
        List<String> ids = new ArrayList<String>();
        List<User> users = UsersInfoOpt.getInstance().getLocalUsers();
        if (users != null) {
            for (User user : users) {
                if (user != null && user.getId() != null) {
                    ids.add(user.getId());
                }
            }
        }
        avWatchPeer(ids);
    }

    /**
     * Watches the presence of these children: the server pushes their changes on this channel, and
     * their current state is asked for now.
     */
    public void avWatchPeer(List<String> childIds) {
        DataPackage dataPackage = new DataPackage();
        for (String id : childIds) {
            try {
                send(TcpConstants.TCP_CMD_ONLINE_STATUS, dataPackage.checkOnline(id), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The server knows the asking parent from the session, so only the child goes in the body.
     */
    public void getChildCurrentApp(String myId, String childId) {
        try {
            send(TcpConstants.TCP_CMD_CURRENT_APP, DataPackage.getChildApp(childId), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logOutChild(String childId) {
        try {
            send(TcpConstants.TCP_CMD_LOGOUT_CHILDREN, DataPackage.logOffChildren(childId), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the child call the parent's phone back.
     */
    public void monitorChild(String childId, String parentPhone) {
        try {
            JSONObject body = DataPackage.monitorChildren(parentPhone);
            body.put("id", childId);
            send(TcpConstants.TCP_CMD_MONITOR_CHILDREN, body, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getChildPosition(String childId) {
        try {
            send(TcpConstants.TCP_CMD_CHECK_POSITION, DataPackage.checkPosition(childId), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestInTimePosition(String childId) {
        try {
            JSONObject body = DataPackage.getInTimePosition(IN_TIME_POSITION_FREQ);
            body.put("id", childId);
            send(TcpConstants.TCP_CMD_REQUEST_IN_TIME_POSITION, body, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void stopRequestInTimePosition(String childId) {
        try {
            JSONObject body = new JSONObject();
            body.put("id", childId);
            send(TcpConstants.TCP_CMD_STOP_REQUEST_IN_TIME_POSITION, body, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a chat message from the logged-in user. The server's receipt (same seq) marks it
     * SUCCESS; an error reply, no receipt within RECEIPT_TIMEOUT_SECONDS, a lost socket or no
     * connection mark it FAIL. Either way the message is stored, released for another send and the
     * callback told, from a background thread.
     */
    public void sendChatMessage(Context context, final IMMessage message, final IMCallback callback) {
        callback.onTranslateStart();
        final JSONObject body;
        try {
            body = DataPackage.sendMessage(SunflowerApplication.getInstance().getmUser().getId(),
                    message.getTo(), message.getMsgContent(), DateUtils.dateToString(message.getMsgTime()));
        } catch (JSONException e) {
            e.printStackTrace();
            finishMessage(new PendingMessage(message, callback), false);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final PendingMessage pending = new PendingMessage(message, callback);
                final short seq = write(TcpConstants.TCP_CMD_SEND_MESSAGE, body);
                if (seq == 0) {
                    finishMessage(pending, false);
                    return;
                }
                mPendingMessages.put(seq, pending);
                mExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (mPendingMessages.get(seq) == pending) {
                            mPendingMessages.remove(seq);
                            finishMessage(pending, false);
                        }
                    }
                }, RECEIPT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
        });
    }

    private void finishMessage(PendingMessage pending, boolean success) {
        IMMessage message = pending.message;
        message.setStatus(success ? IMMessage.Status.SUCCESS.ordinal() : IMMessage.Status.FAIL.ordinal());
        message.setOperating(false);
        ChatManager.getInstance().setMsgSendStatus(message);
        if (success) {
            pending.callback.onTranslateSuccess();
        } else {
            pending.callback.onTranslateFail();
        }
    }

    /**
     * Queues a request; it is dropped when no socket is open. An error reply to a child command
     * means the child is offline.
     */
    private void send(final short cmd, final JSONObject body, final boolean childCommand) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                short seq = write(cmd, body);
                if (seq != 0 && childCommand) {
                    mChildCommands.put(seq, cmd);
                }
            }
        });
    }

    /**
     * Writes one frame; returns its seq, or 0 when there is no socket or the write failed.
     */
    private short write(short cmd, JSONObject body) {
        if (mOut == null) {
            return 0;
        }
        mSeq++;
        if (mSeq == 0) {
            mSeq++;
        }
        short seq = mSeq;
        try {
            mOut.write(DataPackage.packCommand(cmd, seq, body));
            mOut.flush();
            return seq;
        } catch (IOException e) {
            onLost(mSocket);
            return 0;
        }
    }

    private void connect() {
        if (!mWanted || mSocket != null) {
            return;
        }
        User user = SunflowerApplication.getInstance().getmUser();
        if (user == null) {
            return;
        }
        Socket socket = new Socket();
        try {
            socket.connect(address(), CONNECT_TIMEOUT_MS);
            mOut = socket.getOutputStream();
            mSocket = socket;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            scheduleReconnect();
            return;
        }
        startReader(socket);
        try {
            write(TcpConstants.TCP_CMD_SHAKE_HANDS, DataPackage.shakeHand(user.getToken(), user.getLogin_at()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mSocket == socket) {
            mHeartbeat = mExecutor.scheduleWithFixedDelay(mHeartbeatTask, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS,
                    TimeUnit.SECONDS);
        }
    }

    private static InetSocketAddress address() {
        String defaultHost = URI.create(ClientHttpService.HTTP_SITE).getHost();
        String hostPort = System.getProperty("sunflower.tcp", defaultHost + ":" + TcpConstants.TCP_PORT);
        int colon = hostPort.lastIndexOf(':');
        return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
    }

    private void scheduleReconnect() {
        if (mWanted && (mReconnect == null || mReconnect.isDone())) {
            mReconnect = mExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    mReconnect = null;
                    connect();
                }
            }, RECONNECT_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * Reads frames [u16 length][u16 seq][u16 cmd][UTF-8 JSON] (length counts what follows it) and
     * hands them to the channel thread.
     */
    private void startReader(final Socket socket) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    while (true) {
                        int length = in.readUnsignedShort();
                        if (length < 4) {
                            throw new IOException("bad frame length " + length);
                        }
                        byte[] frame = new byte[length];
                        in.readFully(frame);
                        ByteBuffer buffer = ByteBuffer.wrap(frame);
                        final short seq = buffer.getShort();
                        final short cmd = buffer.getShort();
                        final String body = new String(frame, 4, length - 4, "UTF-8");
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (socket == mSocket) {
                                    dispatch(seq, cmd, body);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            onLost(socket);
                        }
                    });
                }
            }
        }, "tcp-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void onLost(Socket socket) {
        if (socket == null || socket != mSocket) {
            return;
        }
        closeSocket(true);
        if (mWanted) {
            broadcast(new Intent(TcpConstants.TCP_LOST));
            scheduleReconnect();
        }
    }

    private void closeSocket(boolean failPending) {
        mConnected = false;
        if (mHeartbeat != null) {
            mHeartbeat.cancel(false);
            mHeartbeat = null;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
            mSocket = null;
            mOut = null;
        }
        mChildCommands.clear();
        List<PendingMessage> pendings = new ArrayList<PendingMessage>(mPendingMessages.values());
        mPendingMessages.clear();
        if (failPending) {
            for (PendingMessage pending : pendings) {
                finishMessage(pending, false);
            }
        }
    }

    private void dispatch(short seq, short cmd, String body) {
        boolean childCommand = mChildCommands.remove(seq) != null;
        switch (cmd) {
            case TcpConstants.TCP_CMD_ERROR: {
                PendingMessage pending = mPendingMessages.remove(seq);
                if (pending != null) {
                    finishMessage(pending, false);
                } else if (childCommand) {
                    broadcast(new Intent(TcpConstants.TCP_CHILD_OFF));
                } else {
                    broadcast(contentIntent(TcpConstants.FILER_CMD_ERROR, body));
                }
                break;
            }
            case TcpConstants.TCP_CMD_HEARTBEAT:
                broadcast(new Intent(TcpConstants.FILTER_CMD_HEARTBEAT));
                break;
            case TcpConstants.TCP_CMD_SHAKE_HANDS:
                onHandShake(body);
                break;
            case TcpConstants.TCP_CMD_SEND_MESSAGE:
                if (hasKey(body, "message")) {
                    broadcast(messageIntent(cmd, body));
                } else {
                    // the server's receipt for a message sent with this seq
                    PendingMessage pending = mPendingMessages.remove(seq);
                    if (pending != null) {
                        finishMessage(pending, true);
                    }
                }
                break;
            case TcpConstants.TCP_CMD_RECEIVE_NOTICE:
            case TcpConstants.TCP_CMD_FENCE_UPDATE:
            case TcpConstants.TCP_CMD_IN_OUT_SCHOOL:
                broadcast(messageIntent(cmd, body));
                break;
            case TcpConstants.TCP_CMD_KICK_OFF:
                mWanted = false;
                broadcast(new Intent(TcpConstants.FILER_KICK_OFF));
                break;
            case TcpConstants.TCP_CMD_RECEIVE_REQUEST:
            case TcpConstants.TCP_CMD_ACCEPT_REQUEST:
                broadcast(contentIntent(TcpConstants.FILER_RECEIVE_REQUEST, body));
                break;
            case TcpConstants.TCP_CMD_ONLINE_STATUS:
                broadcast(contentIntent(TcpConstants.FILTER_ONLINE_STATUS, body));
                break;
            case TcpConstants.TCP_CMD_SEND_POSITION:
            case TcpConstants.TCP_CMD_CHECK_POSITION:
                broadcast(contentIntent(TcpConstants.FILTER_TCP_CHECK_POSITION, body));
                break;
            case TcpConstants.TCP_CMD_CURRENT_APP:
            case TcpConstants.TCP_CMD_CURRENT_APP_ACK:
                broadcast(contentIntent(TcpConstants.FILTER_TCP_CURRENT_APP, body));
                break;
            case TcpConstants.TCP_CMD_LOGOUT_CHILDREN:
                broadcast(contentIntent(TcpConstants.FILTER_TCP_LOGOUT_CHILDREN, body));
                break;
            case TcpConstants.TCP_CMD_MONITOR_CHILDREN:
                broadcast(contentIntent(TcpConstants.FILTER_TCP_MONITOR_CHILDREN, body));
                break;
            case TcpConstants.TCP_CMD_ANTILOST:
                broadcast(contentIntent(TcpConstants.FILTER_TCP_ANTILOST, body));
                break;
            case TcpConstants.TCP_CMD_DATA_UPDATE:
                broadcast(contentIntent(TcpConstants.FILTER_TCP_DATA_UPDATE, body));
                break;
            case TcpConstants.TCP_CMD_IN_OUT_FENCE:
                broadcast(contentIntent(TcpConstants.FILTER_TCP_IN_OUT_FENCE, body));
                break;
            case TcpConstants.TCP_CMD_REQUEST_BIND:
                broadcast(watchIntent(TcpConstants.FILER_CMD_REQUEST_BIND, cmd, body));
                break;
            case TcpConstants.TCP_CMD_NOTIFY_WATCH_OFF_HAND:
                broadcast(watchIntent(TcpConstants.FILER_CMD_NOTIFY_WATCH_OFF_HAND, cmd, body));
                break;
            case TcpConstants.TCP_CMD_NOTIFY_ALL_FAMILY_UNBIND:
                broadcast(watchIntent(TcpConstants.FILER_CMD_NOTIFY_ALL_FAMILY_UNBIND, cmd, body));
                break;
            case TcpConstants.TCP_CMD_NOTIFY_LOW_POWER:
                broadcast(watchIntent(TcpConstants.FILER_CMD_NOTIFY_LOW_POWER, cmd, body));
                break;
            case TcpConstants.TCP_CMD_NOTIFY_WATCH_SOS:
                broadcast(watchIntent(TcpConstants.FILER_CMD_NOTIFY_WATCH_SOS, cmd, body));
                break;
            default:
                break;
        }
    }

    /**
     * A reply with "code" and no "children" is a refusal: the socket is closed and not reopened
     * until the next login(). The receiver reports either outcome.
     */
    private void onHandShake(String body) {
        boolean refused = hasKey(body, "code") && !hasKey(body, "children");
        mConnected = !refused;
        broadcast(contentIntent(TcpConstants.FILTER_CMD_SHAKE_HANDS, body));
        if (refused) {
            mWanted = false;
            closeSocket(true);
        }
    }

    private static boolean hasKey(String body, String key) {
        try {
            return new JSONObject(body).has(key);
        } catch (JSONException e) {
            return false;
        }
    }

    private static Intent contentIntent(String action, String body) {
        Intent intent = new Intent(action);
        if (body.length() > 0) {
            intent.putExtra(TcpConstants.BROADCAST_CONTENT, body);
        }
        return intent;
    }

    /**
     * "receive.message" tells chat messages, notices, fences and school in/out apart by the short
     * extra "cmd_num".
     */
    private static Intent messageIntent(short cmd, String body) {
        Intent intent = contentIntent(TcpConstants.FILER_RECEIVE_MESSAGE, body);
        intent.putExtra(TcpConstants.BROADCAST_CMD_NUM, cmd);
        return intent;
    }

    /**
     * Watch alerts carry the body plus its "cmd" in "content_other".
     */
    private static Intent watchIntent(String action, short cmd, String body) {
        JSONObject other;
        try {
            other = new JSONObject(body);
        } catch (JSONException e) {
            other = new JSONObject();
        }
        try {
            other.put("cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(action);
        intent.putExtra(TcpConstants.BROADCAST_CONTENT_OTHER, other.toString());
        return intent;
    }

    private void broadcast(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        synchronized (mBroadcasts) {
            mBroadcasts.add(intent);
            if (mBroadcasts.size() == 1) {
                mMainHandler.post(mBroadcastTask);
            }
        }
    }
}
