/*
 * Applies the demo's user rules over UserRepository. create discards any id the client sent and
 * assigns the next one, and replace only updates an id that already exists. A missing id raises
 * NoSuchElementException.
 */
package demo;

import bg.eltalor.annotations.Autowired;
import bg.eltalor.annotations.Service;

import java.util.List;
import java.util.NoSuchElementException;

@Service
public class UserService {
    private final UserRepository userRepository;

    @Autowired
    public UserService(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    public List<User> getAll() {
        return userRepository.findAll();
    }

    public User getById(Long id) {
        User user = userRepository.findById(id);
        if (user == null) {
            throw new NoSuchElementException("No user with id " + id);
        }
        return user;
    }

    public User create(User user) {
        return userRepository.save(new User(userRepository.nextId(), user.name()));
    }

    public User replace(Long id, User user) {
        // Called only for its check: it throws before save when the id is absent, so PUT cannot
        // create users.
        getById(id);
        return userRepository.save(new User(id, user.name()));
    }

    public void delete(Long id) {
        // An unknown id is removed silently, without an exception.
        userRepository.deleteById(id);
    }
}
