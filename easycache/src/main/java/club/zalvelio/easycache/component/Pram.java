/*
 * Mutable pair of a parameter name and its value. InjectPostProcess hooks receive it as the
 * current call's target. toString shows both parts and prints null as "null".
 */
package club.zalvelio.easycache.component;

public class Pram {
    private String pramName;

    private Object pram;

    public Pram(String pramName, Object pram) {
        this.pram = pram;
        this.pramName = pramName;
    }

    public void setPram(Object pram) {
        this.pram = pram;
    }

    public void setPramName(String pramName) {
        this.pramName = pramName;
    }

    public Object getPram() {
        return pram;
    }

    public String getPramName() {
        return pramName;
    }

    @Override
    public String toString() {
        return "Pram{" +
                "pramName='" + pramName + '\'' +
                ", pram=" + pram +
                '}';
    }
}
