// The SSL layer's part, as the host of the SSL plug-in: loads the plug-in, makes anonymous
// context data for each end of a loopback connection, accepts and connects through them,
// sends a line across and prints the peer cipher.
package com.veltania.FSSL;

import com.veltania.FSSL.impl.ContextData;
import com.veltania.FSSL.impl.FSSLimpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class Example
{
    public static void main(String[] args) throws Exception
    {
        FSSLimpl fssl = (FSSLimpl)Class.forName("com.veltania.FSSL.IAIK.FSSLimpl")
            .getDeclaredConstructor().newInstance();
        ContextData server = fssl.createAnonContextData(1, FSSL.get_ADH_ciphers());
        ContextData client = fssl.createAnonContextData(2, new int[] { 25 });

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            Socket raw = new Socket("127.0.0.1", listener.getLocalPort());
            Socket rawAccepted = listener.accept();
            FutureTask<Socket> accept = new FutureTask<>(() -> server.accept(rawAccepted));
            new Thread(accept).start();
            Socket out = client.connect(raw);
            Socket in = accept.get(30, TimeUnit.SECONDS);

            new PrintWriter(out.getOutputStream(), true).println("hello over SSL");
            String line = new BufferedReader(new InputStreamReader(in.getInputStream())).readLine();
            System.out.println("received: " + line);
            System.out.println("peer cipher: " + fssl.cipherToString(fssl.getPeerCipher(in)));
            out.close();
            in.close();
        }
        server.destroy();
        client.destroy();
    }
}
