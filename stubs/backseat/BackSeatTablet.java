/*
 * STAND-IN for the backseat tablet (the PIM in the passenger's seat), a device. Not the tablet's
 * software: a small UDP peer on port 4442 that answers the app's discovery (MessageType 100) with
 * its own address and the vehicle number it is given, acks each message that asks for an ack
 * (AckType 0, echoed with AckType 2) and sends the messages it is given.
 *
 * Both ends use port 4442, so the peer is a host of its own on this machine: the constructor makes
 * a network namespace joined to this one by a veth pair, the vehicle's hotspot network (this
 * machine's end is named as an Android hotspot interface, so AVL_Service.getWifiApIpAddress finds
 * it), and runs the peer (main) there in a JVM of its own through `ip netns exec`; it talks to the
 * peer over the peer's stdin and stdout. This needs root (else `sudo -n`) and iproute2. close()
 * stops the peer and removes the network.
 */
package backseat;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BackSeatTablet implements AutoCloseable {
    public static final String HOTSPOT_INTERFACE = "ap-backseat";
    public static final String HOTSPOT_ADDRESS = "192.168.43.1";
    public static final String TABLET_ADDRESS = "192.168.43.20";
    /** the vehicle number of an app whose VehicleID is not set */
    public static final String UNSET_VEHICLE = "0";

    private static final String NAMESPACE = "backseat";
    private static final String TABLET_INTERFACE = "tablet0";
    private static final int PORT = 4442;
    private static final char END = '\u0004';

    private final Process peer;
    private final Writer toPeer;
    private final List<JSONObject> received = new ArrayList<>();
    private final CountDownLatch ready = new CountDownLatch(1);

    /** A tablet for an app whose VehicleID is not set (the start command's). */
    public BackSeatTablet() throws Exception {
        this(UNSET_VEHICLE);
    }

    public BackSeatTablet(String vehicleNumber) throws Exception {
        removeNetwork();
        ip("netns", "add", NAMESPACE);
        ip("link", "add", HOTSPOT_INTERFACE, "type", "veth", "peer", "name", TABLET_INTERFACE, "netns", NAMESPACE);
        ip("addr", "add", HOTSPOT_ADDRESS + "/24", "dev", HOTSPOT_INTERFACE);
        ip("link", "set", HOTSPOT_INTERFACE, "up");
        ip("-n", NAMESPACE, "addr", "add", TABLET_ADDRESS + "/24", "dev", TABLET_INTERFACE);
        ip("-n", NAMESPACE, "link", "set", TABLET_INTERFACE, "up");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        peer = new ProcessBuilder(command("ip", "netns", "exec", NAMESPACE, java, "-Xmx64m",
                "-cp", System.getProperty("java.class.path"), BackSeatTablet.class.getName(), TABLET_ADDRESS, vehicleNumber))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        toPeer = new OutputStreamWriter(peer.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(this::readPeer, "BackSeatTablet-reader");
        reader.setDaemon(true);
        reader.start();
        if (!ready.await(30, TimeUnit.SECONDS)) {
            close();
            throw new IOException("the backseat tablet stand-in did not start");
        }
    }

    /** The tablet sends this message (AckType 0, this vehicle and a MsgTag are added where missing). */
    public void send(JSONObject msg) throws IOException {
        tell(msg.toString());
    }

    /** The tablet acks none of the next n messages that ask for an ack. */
    public void ignoreNext(int n) throws IOException {
        tell("ignore " + n);
    }

    /** Every message the tablet has received, in order. */
    public List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() throws Exception {
        peer.destroy();
        peer.waitFor(10, TimeUnit.SECONDS);
        removeNetwork();
    }

    private synchronized void tell(String line) throws IOException {
        toPeer.write(line + "\n");
        toPeer.flush();
    }

    private void readPeer() {
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = lines.readLine()) != null) {
                if (line.equals("ready")) {
                    ready.countDown();
                } else if (line.startsWith("received ")) {
                    JSONObject msg = new JSONObject(line.substring("received ".length()));
                    synchronized (received) {
                        received.add(msg);
                    }
                }
            }
        } catch (Exception e) {
            // the peer stopped
        }
    }

    private static void removeNetwork() throws Exception {
        // deleting this end removes both ends at once; the namespace goes after it
        run(false, command("ip", "link", "del", HOTSPOT_INTERFACE));
        run(false, command("ip", "netns", "del", NAMESPACE));
    }

    private static void ip(String... args) throws Exception {
        String[] ip = new String[args.length + 1];
        ip[0] = "ip";
        System.arraycopy(args, 0, ip, 1, args.length);
        run(true, command(ip));
    }

    private static List<String> command(String... args) {
        List<String> command = new ArrayList<>();
        if (!"root".equals(System.getProperty("user.name"))) {
            command.add("sudo");
            command.add("-n");
        }
        command.addAll(Arrays.asList(args));
        return command;
    }

    private static void run(boolean mustSucceed, List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0 && mustSucceed)
            throw new IOException(String.join(" ", command) + ": " + output.trim());
    }

    // ---- the peer, inside the namespace ----

    private static DatagramSocket socket;
    private static InetAddress app;
    private static final List<JSONObject> unsent = new ArrayList<>();
    private static int toIgnore;

    /** args: the tablet's own address, the vehicle number */
    public static void main(String[] args) throws Exception {
        String ownAddress = args[0], vehicleNumber = args[1];
        socket = new DatagramSocket(PORT);
        Thread commands = new Thread(() -> readCommands(vehicleNumber));
        commands.setDaemon(true);
        commands.start();
        System.out.println("ready");
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        while (true) {
            socket.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            int end = text.indexOf(END);
            JSONObject msg = new JSONObject(end < 0 ? text : text.substring(0, end));
            System.out.println("received " + msg);
            if (msg.optInt("MessageType") == 100) {
                JSONObject answer = new JSONObject();
                answer.put("MessageType", 100);
                answer.put("ipAddress", ownAddress);
                answer.put("vehicleNumber", vehicleNumber);
                synchronized (unsent) {
                    app = packet.getAddress();
                    transmit(answer);
                    for (JSONObject waiting : unsent)
                        transmit(waiting);
                    unsent.clear();
                }
            } else if (msg.has("AckType") && msg.getInt("AckType") == 0) {
                synchronized (unsent) {
                    if (toIgnore > 0) {
                        toIgnore--;
                    } else {
                        msg.put("AckType", 2);
                        transmit(msg);
                    }
                }
            }
        }
    }

    /** Lines on stdin: a message to send, or "ignore <n>". */
    private static void readCommands(String vehicleNumber) {
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = lines.readLine()) != null) {
                synchronized (unsent) {
                    if (line.startsWith("ignore ")) {
                        toIgnore += Integer.parseInt(line.substring("ignore ".length()).trim());
                        continue;
                    }
                    JSONObject msg = new JSONObject(line);
                    if (!msg.has("AckType"))
                        msg.put("AckType", 0);
                    if (!msg.has("vehicleNumber"))
                        msg.put("vehicleNumber", vehicleNumber);
                    if (!msg.has("MsgTag"))
                        msg.put("MsgTag", System.nanoTime());
                    if (app == null)
                        unsent.add(msg);
                    else
                        transmit(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    private static void transmit(JSONObject msg) throws IOException {
        byte[] bytes = (msg + String.valueOf(END)).getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, app, PORT));
    }
}
