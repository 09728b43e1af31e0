/*
 * Keeps one process-wide pair of Redis templates built from a single connection factory. One is a
 * string template; the other is a byte-array template whose serializers pass bytes through
 * unchanged. Callers get the singleton through getInstance and must call setConnectionFactory
 * before either getter returns a template; until then both return null. Calling
 * setConnectionFactory again replaces both templates.
 */
package com.garneno.jk.ouser.redis;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class RedisTemplateFactory {

    private static RedisTemplateFactory instance;
    protected RedisConnectionFactory connectionFactory = null;

    private StringRedisTemplate stringRedisTemplate;

    private RedisTemplate<byte[], byte[]> redisTemplate;


    private RedisTemplateFactory(){

    }

    /**
     * Checks once without the lock and again inside the class lock, so concurrent first calls
     * create only one instance.
     */
    public static RedisTemplateFactory getInstance(){
        if (instance == null) {
            synchronized (RedisTemplateFactory.class){
                if (instance == null){
                    instance = new RedisTemplateFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Builds both templates from the same factory. The byte template uses the pass-through
     * serializer for keys, values, hash keys, hash values and the default, and afterPropertiesSet
     * completes its setup once the factory is set.
     */
    public void setConnectionFactory(RedisConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
        this.stringRedisTemplate = new StringRedisTemplate(connectionFactory);
        this.redisTemplate = new RedisTemplate();
        this.redisTemplate.setKeySerializer(ByteSerializer.Instance);
        this.redisTemplate.setValueSerializer(ByteSerializer.Instance);
        this.redisTemplate.setHashKeySerializer(ByteSerializer.Instance);
        this.redisTemplate.setHashValueSerializer(ByteSerializer.Instance);
        this.redisTemplate.setDefaultSerializer(ByteSerializer.Instance);
        this.redisTemplate.setConnectionFactory(connectionFactory);
        this.redisTemplate.afterPropertiesSet();
    }

    public StringRedisTemplate getStringRedisTemplate() {
        return stringRedisTemplate;
    }

    public RedisTemplate<byte[], byte[]> getRedisTemplate() {
        return redisTemplate;
    }

    /**
     * Both directions return the given array itself, so values must already be encoded as bytes
     * before they reach the template.
     */
    public static final class ByteSerializer implements RedisSerializer<byte[]> {
        public static final RedisTemplateFactory.ByteSerializer Instance = new RedisTemplateFactory.ByteSerializer();

        public ByteSerializer() {
        }

        @Override
        public byte[] serialize(byte[] bytes) throws SerializationException {
            return bytes;
        }

        @Override
        public byte[] deserialize(byte[] bytes) throws SerializationException {
            return bytes;
        }
    }

}
