package com.bellavel.kafka.client;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Publishes text messages to the Kafka broker named by the environment variable
 * STORM_KAFKA_BOOTSTRAP (host:port list), localhost:9092 when it is not set.
 */
public class KafkaManager {

	private String bootstrapServers;

	public KafkaManager() {
		String env = System.getenv("STORM_KAFKA_BOOTSTRAP");
		bootstrapServers = (env == null || env.trim().equals("")) ? "localhost:9092" : env.trim();
	}

	/**
	 * Sends one record and waits for the broker's acknowledgement; any failure is thrown.
	 */
	public void publishMessage(String key, String value, String topic) throws Exception {
		Properties props = new Properties();
		props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
		props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
		props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
		props.put(ProducerConfig.ACKS_CONFIG, "all");

		try (KafkaProducer<String, String> producer = new KafkaProducer<String, String>(props)) {
			producer.send(new ProducerRecord<String, String>(topic, key, value)).get();
		}
	}
}
