/*
 * Keeps users in memory, keyed by id in insertion order, and hands out increasing ids. save
 * inserts or overwrites by id, so create and replace both go through it.
 */
package demo;

import bg.eltalor.annotations.Repository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Repository
public class UserRepository {
    private final Map<Long, User> users = new LinkedHashMap<>();

    private long lastId = 0;

    public List<User> findAll() {
        return new ArrayList<>(users.values());
    }

    public User findById(Long id) {
        return users.get(id);
    }

    public User save(User user) {
        users.put(user.id(), user);
        return user;
    }

    public long nextId() {
        // The pre-increment makes the first id 1.
        return ++lastId;
    }

    public void deleteById(Long id) {
        users.remove(id);
    }
}
