/*
 * Consumes messages from four RabbitMQ queues and stores each one as a database record. The
 * constructor connects, retrying on failure, and declares durable quorum queues. start registers
 * one shared callback on the linescore, game, boxscore and team channels, and that callback uses
 * the routing key to choose a parser. Each parser splits a caret-separated message, converts
 * fields to int and passes them to the matching record class. The count field is shared by the
 * constructor and start, so retries used during startup reduce the retries left for start.
 */
package com.torrinex.rabbitMQ;

import com.torrinex.pickthestick.database.BoxScore;
import com.torrinex.pickthestick.database.Game;
import com.torrinex.pickthestick.database.Linescore;
import com.torrinex.pickthestick.database.Team;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DeliverCallback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class Recv {
  private static final String QUEUE_NAME = "pickTheStick";

  private ConnectionFactory factory = new ConnectionFactory();
  private int count = 0;
  public static Channel linescore_channel;
  public static Channel game_channel;
  public static Channel boxscore_channel;
  public static Channel team_channel;
  private Connection connection;
  private Channel channel;

  public Recv() {
    factory = new ConnectionFactory();
    // The broker host comes from the rabbitmq.host system property and defaults to the name
    // rabbitmq.
    factory.setHost(System.getProperty("rabbitmq.host", "rabbitmq"));
    boolean okay = false;
    // Retries every 2 seconds. After the 60th retry the next failure throws IllegalStateException,
    // so startup sleeps about two minutes in total before giving up.
    while (okay == false) {
      try {
        connection = factory.newConnection();
        channel = connection.createChannel();
        // Declares the queue durable, not exclusive, not auto-deleted and of quorum type.
        // Declaring an existing queue with different settings fails with an IOException and goes
        // to the retry branch.
        channel.queueDeclare(QUEUE_NAME, true, false, false, Map.of("x-queue-type", "quorum"));

        linescore_channel = connection.createChannel();
        linescore_channel.queueDeclare("linescore", true, false, false, Map.of("x-queue-type", "quorum"));
        boxscore_channel = connection.createChannel();
        boxscore_channel.queueDeclare("boxscore", true, false, false, Map.of("x-queue-type", "quorum"));
        game_channel = connection.createChannel();
        game_channel.queueDeclare("game", true, false, false, Map.of("x-queue-type", "quorum"));
        team_channel = connection.createChannel();
        team_channel.queueDeclare("team", true, false, false, Map.of("x-queue-type", "quorum"));
        

        System.out.println("Receiver up!!");
        System.out.println(" [*] Waiting for messages. To exit press CTRL+C");
        okay = true;
      } catch (IOException | TimeoutException e) {
        System.out.println(" [Z] RECV ERROR: " + e.getMessage());
        // Aborting drops a half-built connection, so the next attempt starts with a new one.
        if (connection != null) connection.abort();
        if (count < 60) {
          count++;
          try {
            // An interrupted sleep only prints a message, and the loop retries at once without
            // waiting.
            Thread.sleep(2000);
          } catch (InterruptedException f) {
            System.out.println("RECV [" + count + "]...Retry: ");
          }
        } else {
          throw new IllegalStateException("RECV gave up after " + count + " retries: " + e.getMessage(), e);
        }
      }
    }
  }

  private void boxscore(String msg) {
     System.out.println(" [AAA] boxscore ");
    // A limit of -1 keeps trailing empty fields, so "1^2^" gives three fields and index access
    // still finds the last, empty one.
    String[] flds = msg.split("\\^", -1);
    BoxScore bs = new BoxScore();
    // Expects at least 24 fields. Fields 0 to 12 must be integers except 3, 5 and 7, which are
    // text; fields 13 to 23 may be empty and then become 0. A bad number or a short message throws
    // a RuntimeException, which the callback in start catches.
    bs.fill(
        Integer.parseInt(flds[0]),
        Integer.parseInt(flds[1]),
        Integer.parseInt(flds[2]),
        flds[3],
        Integer.parseInt(flds[4]),
        flds[5],
        Integer.parseInt(flds[6]),
        flds[7],
        Integer.parseInt(flds[8]),
        Integer.parseInt(flds[9]),
        Integer.parseInt(flds[10]),
        Integer.parseInt(flds[11]),
        Integer.parseInt(flds[12]),
        flds[13].isEmpty() ? 0 : Integer.parseInt(flds[13]),
        flds[14].isEmpty() ? 0 : Integer.parseInt(flds[14]),
        flds[15].isEmpty() ? 0 : Integer.parseInt(flds[15]),
        flds[16].isEmpty() ? 0 : Integer.parseInt(flds[16]),
        flds[17].isEmpty() ? 0 : Integer.parseInt(flds[17]),
        flds[18].isEmpty() ? 0 : Integer.parseInt(flds[18]),
        flds[19].isEmpty() ? 0 : Integer.parseInt(flds[19]),
        flds[20].isEmpty() ? 0 : Integer.parseInt(flds[20]),
        flds[21].isEmpty() ? 0 : Integer.parseInt(flds[21]),
        flds[22].isEmpty() ? 0 : Integer.parseInt(flds[22]),
        flds[23].isEmpty() ? 0 : Integer.parseInt(flds[23]));
    bs.insert();

  }

  private void linescore(String msg) {
     System.out.println(" [BBB] linescore ");
    String[] flds = msg.split("\\^", -1);
    Linescore ls = new Linescore();
    // Needs at least 14 fields. Fields 3 and 4 are passed as text and every other field is parsed
    // as an integer, so no numeric field may be empty.
    ls.insert(
        Integer.parseInt(flds[0]),
        Integer.parseInt(flds[1]),
        Integer.parseInt(flds[2]),
        flds[3],
        flds[4],
        Integer.parseInt(flds[5]),
        Integer.parseInt(flds[6]),
        Integer.parseInt(flds[7]),
        Integer.parseInt(flds[8]),
        Integer.parseInt(flds[9]),
        Integer.parseInt(flds[10]),
        Integer.parseInt(flds[11]),
        Integer.parseInt(flds[12]),
        Integer.parseInt(flds[13]));

  }


  private void game(String msg) {
     System.out.println(" [CCC] game ");
    String[] flds = msg.split("\\^", -1);
    Game gm = new Game();

    // Needs 8 fields: 0, 3 and 4 are parsed as integers and the rest are passed as text.
    gm.fill(Integer.parseInt(flds[0]), flds[1], flds[2],
        Integer.parseInt(flds[3]),
        Integer.parseInt(flds[4]), flds[5], flds[6], flds[7]);
    gm.insert();
  }

  private void team(String msg) {
    System.out.println(" [team] message received.");
    String[] flds = msg.split("\\^", -1);
    Team tm = new Team();

    // Needs 11 fields: 0 and 5 to 8 are parsed as integers and the rest are passed as text.
    tm.fill(
        Integer.parseInt(flds[0]),
        flds[1], flds[2], flds[3], flds[4],
        Integer.parseInt(flds[5]),
        Integer.parseInt(flds[6]),
        Integer.parseInt(flds[7]),
        Integer.parseInt(flds[8]),
        flds[9], flds[10]);
    tm.insert();

  }

  public void start() {

    try {

      // Dispatch each delivery by the queue it was routed from
      DeliverCallback deliverCallback = (consumerTag, delivery) -> {

        // Bodies are decoded as UTF-8, the same encoding Send uses for them.
        String message = new String(delivery.getBody(), StandardCharsets.UTF_8);

        // Messages arrive through the default exchange, where the routing key is the queue name,
        // so the key identifies the source queue. A key that matches no case is logged and
        // otherwise ignored.
        String ch = delivery.getEnvelope().getRoutingKey();
        System.out.println("[" + ch + "]Received '" + message + "'");
        try {
        switch (ch) {
          case "boxscore":
            boxscore(message);
            break;
          case "linescore":
            linescore(message);
            break;
          case "game":
            game(message);
            break;
          case "team":
             team(message);
            break;
        }
        } catch (RuntimeException e) {
          // a message that can't be read is dropped; the consumer goes on with the next
          System.out.println(" [Z] RECV ERROR: [" + ch + "] '" + message + "' " + e);
        }

      };

       // autoAck is true, so each message counts as acknowledged on delivery. A message dropped by
       // the catch in the callback is not redelivered. The cancel callback does nothing.
       linescore_channel.basicConsume("linescore", true, deliverCallback, consumerTag -> {
      });
      game_channel.basicConsume("game", true, deliverCallback, consumerTag -> {
      });
      boxscore_channel.basicConsume("boxscore", true, deliverCallback, consumerTag -> {
      });
       team_channel.basicConsume("team", true, deliverCallback, consumerTag -> {
      });
    } catch (IOException e) {
      System.out.println(" [Z] RECV ERROR: " + e.getMessage());
      // Retries by calling start again after 2 seconds until count reaches 60. After that the
      // failure is only printed and start returns.
      if (count < 60) {
        count++;
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e1) {
        }
        System.out.println("RECV [" + count + "]...Retry: ");
        start();
      }

    }

  }

  public static void main(String[] argv) {

    // main returns once the consumers are registered; deliveries then arrive on the client
    // library's own threads while the connection stays open.
    Recv r = new Recv();
    r.start();

  }

}
