/*
 * Starts an ApiServer loaded from data.tsv and asks it for demo-app's product list, printing the
 * name of the flag-3 product. It then runs an OrderTask, printing each stage with its code, and
 * finally prints how many orders the server keeps. The data path is resolved against the working
 * directory.
 */
package com.dalvolin.common.api;

import com.dalvolin.common.remote.Endpoint;
import com.dalvolin.server.ApiServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** README example: starts the API stand-in, asks for demo-app's products, then runs an order task. */
@RunWith(RobolectricTestRunner.class)
public class AcceleratorExample {
    @Test
    public void run() throws Exception {
        ApiServer server = new ApiServer(Paths.get("stubs/com/dalvolin/server/data.tsv"));
        Endpoint endpoint = new Endpoint("http", "127.0.0.1", server.httpPort());
        new ProductRequest("demo-app", endpoint, "token-1", (code, products) ->
                System.out.println("products " + code + ", flag 3: " + products.findByFlag(3).productName)).run();
        new OrderTask("demo-app", endpoint, "token-1", (stage, code) ->
                System.out.println(stage + " " + code)).run();
        System.out.println("orders kept: " + server.orders.size());
        // Stopping the server frees its ports.
        server.stop();
    }
}
