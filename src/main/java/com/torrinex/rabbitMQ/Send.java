/*
 * Publishes text messages to RabbitMQ queues through the default exchange. publishMessageToChannel
 * sends one message to a named queue, reusing a connection field and opening a fresh channel for
 * each call. start uses its own connection and, every 5 seconds, posts one message for each game
 * record returned by lclGame.getToday to the pickTheStick queue.
 */
package com.torrinex.rabbitMQ;

import com.torrinex.pickthestick.database.Record.gameRec;
import com.torrinex.pickthestick.services.local.lclGame;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class Send {

  public final static String QUEUE_NAME = "pickTheStick";
  /**
   * These queue names match the queues Recv declares and consumes.
   */
  public final static String linescore_name = "linescore";
  public final static String game_name = "game";
  public final static String boxscore_name = "boxscore";
  public final static String team_name = "team";

  private ConnectionFactory factory = new ConnectionFactory();
  private Connection connection = null;
  public static Channel channel;
  public static Channel linescore_channel;
  public static Channel game_channel;
  public static Channel boxscore_channel;
  public static Channel team_channel;

  private int count = 0;
  private String message;
  
  public void publishMessageToChannel(String key, String msg, Channel ch){
    try{
      
      // The shared connection is reopened only when it is missing or closed, so repeated calls
      // reuse one connection.
      if (null == connection || connection.isOpen() == false) connection = factory.newConnection();
      
      // The ch argument is replaced by a new channel, which is closed after publishing. Declaring
      // first makes sure the queue exists with the same quorum settings Recv uses.
      ch = connection.createChannel();
      ch.queueDeclare(key, true ,false, false, Map.of("x-queue-type", "quorum"));
      ch.basicPublish("", key , null, msg.getBytes(StandardCharsets.UTF_8));
      System.out.println("Sent '" + msg + "' on channel[" + key + "]");
      ch.close();
    } catch (IOException | TimeoutException e) {
      // Failures are printed and not rethrown, so the caller is not told that a message was lost.
      System.out.println( "ERROR:: " + key + " -->" + e.getMessage());
    }
  }

  public Send() {

    factory = new ConnectionFactory();
    factory.setHost(System.getProperty("rabbitmq.host", "rabbitmq"));
    try {
      if (null == connection) connection = factory.newConnection();
      // channel is static, so only the first Send instance whose constructor runs creates it.
      if (channel == null) channel = connection.createChannel();

      System.out.println("Sender up!!");
    } catch (IOException | TimeoutException e) {
      System.out.println("ERROR::SEND [" + count + "]...Retry: " + e.getMessage());
    }

  }

  public void start() {
    // This connection and channel are local to start, shadow the fields of the same name, and are
    // closed when the loop exits.
    try (Connection connection = factory.newConnection();
        Channel channel = connection.createChannel()) {
      channel.queueDeclare(QUEUE_NAME, true, false, false, Map.of("x-queue-type", "quorum"));

      while (true) {
        
        lclGame g = new lclGame();
        ArrayList<gameRec> gm = g.getToday();
        for (gameRec gr: gm){
          // Each message has the form Hello World!::<gameId>::<current time>, for example Hello
          // World!::7::<date text>.
          message = "Hello World!::" + gr.gameId() + "::" + Calendar.getInstance().getTime();
          channel.basicPublish("", QUEUE_NAME, null, message.getBytes(StandardCharsets.UTF_8));
          System.out.println(" [x] Sent '" + message + "'");
        }

        // Posts again every 5 seconds; only an interrupt or an I/O failure ends the loop.
        Thread.sleep(5000);
      }
    } catch (InterruptedException e) {
      // interrupted to stop: keep the interrupt and end
      Thread.currentThread().interrupt();
    } catch (IOException | TimeoutException e) {
      // Allows up to 60 retries, each after a 2 second wait, by calling start again, which opens a
      // new connection.
      if (count < 60) {
        count++;
        try {
          Thread.sleep(2000);
        } catch (InterruptedException f) {
          System.out.println("ERROR::AAA ");
          Thread.currentThread().interrupt();
          return;
        }
        System.out.println("ERROR::SEND [" + count + "]...Retry: " + e.getMessage());
        start();
      }
    }

  }

}
