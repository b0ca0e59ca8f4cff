/*
 * Boots a web MVC context with the swagger setup and one controller, requests the generated API
 * docs through MockMvc, and checks that the JSON names Swagger 2.0 and lists the controller's
 * /hello path.
 */
package fun.hereis.code.spring.swagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

class SwaggerConfigurationTest {

    @Configuration
    @EnableWebMvc
    @EnableMySwagger
    @Import(HelloController.class)
    static class Config {
    }

    @RestController
    static class HelloController {
        @GetMapping("/hello")
        public String hello() {
            return "hello";
        }
    }

    @Test
    void apiDocsListControllerPaths() throws Exception {
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        // MockServletContext gives the web context a servlet context without a real server.
        context.setServletContext(new MockServletContext());
        context.register(Config.class);
        context.refresh();
        // webAppContextSetup sends requests through a dispatcher servlet built on this context, so
        // the springfox endpoint is reached as it would be in a server.
        MockHttpServletResponse response = MockMvcBuilders.webAppContextSetup(context).build()
                .perform(get("/v2/api-docs")).andReturn().getResponse();
        // A 200 shows the docs endpoint is mapped in this context.
        assertEquals(200, response.getStatus());
        JsonNode docs = new ObjectMapper().readTree(response.getContentAsString());
        assertEquals("2.0", docs.get("swagger").asText());
        // paths is keyed by URL path, and /hello appears only if the Docket selected
        // HelloController's mapping.
        assertTrue(docs.get("paths").has("/hello"));
    }
}
