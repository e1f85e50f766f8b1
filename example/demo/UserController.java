/*
 * Exposes the demo's user operations as REST routes under /users. Each annotated method maps one
 * HTTP method and path to a single UserService call, passing path variables and the JSON body
 * through, and its return value becomes the response. The controller holds no state; all storage
 * happens behind the service.
 */
package demo;

import bg.eltalor.annotations.DeleteMapping;
import bg.eltalor.annotations.GetMapping;
import bg.eltalor.annotations.PathVariable;
import bg.eltalor.annotations.PostMapping;
import bg.eltalor.annotations.PutMapping;
import bg.eltalor.annotations.RequestBody;
import bg.eltalor.annotations.RestController;

import java.util.List;

@RestController
public class UserController {
    private final UserService userService;

    public UserController(UserService userService) {
        this.userService = userService;
    }

    @GetMapping("/users")
    public List<User> getAll() {
        return userService.getAll();
    }

    @GetMapping("/users/{id}")
    public User getById(@PathVariable("id") Long id) {
        return userService.getById(id);
    }

    @PostMapping("/users")
    public User create(@RequestBody User user) {
        return userService.create(user);
    }

    @PutMapping("/users/{id}")
    public User replace(@PathVariable("id") Long id, @RequestBody User user) {
        return userService.replace(id, user);
    }

    @DeleteMapping("/users/{id}")
    public void delete(@PathVariable("id") Long id) {
        // A void result leaves the response body empty, which DispatcherServletTest expects along
        // with status 200.
        userService.delete(id);
    }
}
