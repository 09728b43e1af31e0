package com.garneno.jk.ouser.redis;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * Hands Spring Boot's RedisConnectionFactory to RedisTemplateFactory, whose templates the login
 * check and the cache use.
 */
@Configuration
public class OuserFilterRedisAutoConfiguration {

    @Bean
    public RedisTemplateFactory ouserRedisTemplateFactory(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplateFactory redisTemplateFactory = RedisTemplateFactory.getInstance();
        redisTemplateFactory.setConnectionFactory(redisConnectionFactory);
        return redisTemplateFactory;
    }
}
