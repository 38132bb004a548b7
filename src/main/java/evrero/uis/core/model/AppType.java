/*
 * Maps each app type to the service path suffix that getName returns.
 */
package evrero.uis.core.model;

public enum AppType {
    STUDENT("/StudentService.asmx"), PROFESSOR("/ProfessorService.asmx");
    final String name;

    public String getName() {
        return name;
    }

    AppType(String name) {
        this.name = name;
    }
}
