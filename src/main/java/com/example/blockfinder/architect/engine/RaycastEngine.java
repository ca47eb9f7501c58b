/*
 * Turns a mouse position over a screen view of a VoxelVolume into hits on voxels, a floor grid
 * plane, a horizontal plane, a vertical line or an axis. buildInverseModelView builds a model-view
 * matrix from screen center, pan, scale, pitch and yaw and inverts it. Each query unprojects the
 * mouse at two screen depths through that inverse to get a ray in volume-local cell units. Voxel
 * queries clip the ray to the volume box with a slab test and then walk cells with a 3D DDA. A
 * static layer limit, read by every overload that takes no layer argument, caps the Y extent
 * searched.
 */
package com.example.blockfinder.architect.engine;

import com.example.blockfinder.architect.model.VoxelVolume;

import net.minecraft.class_2350;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class RaycastEngine {
    /**
     * Highest Y layer that raycasts may hit; a negative value means no cap.
     */
    private static int activeLayerLimitY = -1;

    public static void setActiveLayerLimitY(int layerY) {
        activeLayerLimitY = layerY;
    }

    public static int getActiveLayerLimitY() {
        return activeLayerLimitY;
    }

    /**
     * Applied to a point, the steps run bottom-up: shift the volume's X/Z center and Y=0 to the
     * origin, rotate by yaw then pitch, scale with Y negated so volume up is screen down, then
     * move to the panned screen center at depth 300. The inverse maps screen coordinates back to
     * cell units.
     */
    public static Matrix4f buildInverseModelView(double screenCenterX, double screenCenterY, float yaw, float pitch, float baseScale, float panX, float panY, VoxelVolume volume) {
        float cx = volume.getSizeX() / 2.0f;
        // A pivot height of 0 makes rotation turn about the base of the volume, not its middle.
        float cy = 0.0f;
        float cz = volume.getSizeZ() / 2.0f;

        Matrix4f modelView = new Matrix4f();
        modelView.translate((float) (screenCenterX + panX), (float) (screenCenterY + panY), 300.0f);
        modelView.scale(baseScale, -baseScale, baseScale);
        modelView.rotate(class_7833.field_40714.rotationDegrees(pitch));
        modelView.rotate(class_7833.field_40716.rotationDegrees(yaw));
        modelView.translate(-cx, -cy, -cz);

        return modelView.invert();
    }

    public static VoxelHitResult raycast(double mouseX, double mouseY, double screenCenterX, double screenCenterY, float yaw, float pitch, float baseScale, float panX, float panY, int gridElevationY, VoxelVolume volume) {
        return raycast(mouseX, mouseY, screenCenterX, screenCenterY, yaw, pitch, baseScale, panX, panY, gridElevationY, volume, activeLayerLimitY);
    }

    public static VoxelHitResult raycast(double mouseX, double mouseY, double screenCenterX, double screenCenterY, float yaw, float pitch, float baseScale, float panX, float panY, int gridElevationY, VoxelVolume volume, int activeLayerY) {
        // A near-zero scale would make the matrix non-invertible, so that case is a miss up front.
        if (volume == null || baseScale <= 0.001f) return VoxelHitResult.miss();
        Matrix4f inv = buildInverseModelView(screenCenterX, screenCenterY, yaw, pitch, baseScale, panX, panY, volume);
        return raycastWithInverse(mouseX, mouseY, inv, gridElevationY, volume, activeLayerY);
    }

    public static VoxelHitResult raycastWithInverse(double mouseX, double mouseY, Matrix4f invModelView, int gridElevationY, VoxelVolume volume) {
        return raycastWithInverse(mouseX, mouseY, invModelView, gridElevationY, volume, activeLayerLimitY);
    }

    public static VoxelHitResult raycastWithInverse(double mouseX, double mouseY, Matrix4f invModelView, int gridElevationY, VoxelVolume volume, int activeLayerY) {
        // Screen depths +2500 and -2500 give two points on the view line; the near one becomes the
        // ray origin and the normalized difference the direction, so later t values are distances
        // in cells from that point.
        Vector3f pNear = invModelView.transformPosition(new Vector3f((float) mouseX, (float) mouseY, 2500f));
        Vector3f pFar = invModelView.transformPosition(new Vector3f((float) mouseX, (float) mouseY, -2500f));
        Vector3f rayDir = new Vector3f(pFar).sub(pNear).normalize();
        return raycastLocalDDA(pNear, rayDir, gridElevationY, volume, activeLayerY);
    }

    /**
     * True only when the first solid cell along the ray through (screenX, screenY) is the target
     * cell. The three temp vectors are overwritten as scratch space so callers can reuse them
     * without allocating, and the layer cap always comes from the static limit.
     */
    public static boolean isVoxelVisibleFromScreen(double screenX, double screenY, int targetX, int targetY, int targetZ, Matrix4f invModelView, VoxelVolume volume, Vector3f tempNear, Vector3f tempFar, Vector3f tempDir) {
        tempNear.set((float) screenX, (float) screenY, 2500f);
        invModelView.transformPosition(tempNear);
        tempFar.set((float) screenX, (float) screenY, -2500f);
        invModelView.transformPosition(tempFar);
        tempDir.set(tempFar).sub(tempNear).normalize();

        int sizeX = volume.getSizeX();
        // The layer limit trims the box height: a 16-high volume with limit 4 is searched as 5
        // layers, while a limit of -1 or of 16 and above keeps all 16.
        int sizeY = (activeLayerLimitY >= 0 && activeLayerLimitY < volume.getSizeY()) ? activeLayerLimitY + 1 : volume.getSizeY();
        int sizeZ = volume.getSizeZ();

        float minTx, maxTx, minTy, maxTy, minTz, maxTz;
        // Slab test: the t values where the ray crosses the two X faces, ordered. Example: origin
        // x=-2, dir.x=0.5, sizeX=4 gives t1=4 and t2=12, so the ray is inside the X slab for t in
        // [4,12].
        if (Math.abs(tempDir.x) > 1e-6f) {
            float t1 = (0f - tempNear.x) / tempDir.x;
            float t2 = (sizeX - tempNear.x) / tempDir.x;
            minTx = Math.min(t1, t2); maxTx = Math.max(t1, t2);
        } else {
            // A ray parallel to this axis either stays inside the slab forever or never enters it.
            if (tempNear.x < 0f || tempNear.x > sizeX) return false;
            minTx = -1e9f; maxTx = 1e9f;
        }

        if (Math.abs(tempDir.y) > 1e-6f) {
            float t1 = (0f - tempNear.y) / tempDir.y;
            float t2 = (sizeY - tempNear.y) / tempDir.y;
            minTy = Math.min(t1, t2); maxTy = Math.max(t1, t2);
        } else {
            if (tempNear.y < 0f || tempNear.y > sizeY) return false;
            minTy = -1e9f; maxTy = 1e9f;
        }

        if (Math.abs(tempDir.z) > 1e-6f) {
            float t1 = (0f - tempNear.z) / tempDir.z;
            float t2 = (sizeZ - tempNear.z) / tempDir.z;
            minTz = Math.min(t1, t2); maxTz = Math.max(t1, t2);
        } else {
            if (tempNear.z < 0f || tempNear.z > sizeZ) return false;
            minTz = -1e9f; maxTz = 1e9f;
        }

        float tEntry = Math.max(minTx, Math.max(minTy, minTz));
        float tExit = Math.min(maxTx, Math.min(maxTy, maxTz));
        // If the three intervals don't overlap, or the box lies wholly behind the origin, the ray
        // never enters the volume.
        if (tExit < tEntry || tExit <= 0f) return false;

        // Sampling just past the entry point lands inside the first cell instead of on its
        // boundary, and clamping stops float error from pushing it one cell outside.
        float tStart = Math.max(0f, tEntry) + 1e-4f;
        int curX = clamp((int) Math.floor(tempNear.x + tempDir.x * tStart), 0, sizeX - 1);
        int curY = clamp((int) Math.floor(tempNear.y + tempDir.y * tStart), 0, sizeY - 1);
        int curZ = clamp((int) Math.floor(tempNear.z + tempDir.z * tStart), 0, sizeZ - 1);

        int stepX = tempDir.x > 0f ? 1 : (tempDir.x < 0f ? -1 : 0);
        int stepY = tempDir.y > 0f ? 1 : (tempDir.y < 0f ? -1 : 0);
        int stepZ = tempDir.z > 0f ? 1 : (tempDir.z < 0f ? -1 : 0);

        float nextX = stepX > 0 ? curX + 1.0f : curX;
        float nextY = stepY > 0 ? curY + 1.0f : curY;
        float nextZ = stepZ > 0 ? curZ + 1.0f : curZ;

        // tMax is the t of the next cell boundary on each axis, and tDelta is the t needed to
        // cross one whole cell. Example: origin x=1.3 and dir.x=0.5 in cell 1 give
        // tMaxX=(2-1.3)/0.5=1.4 and tDeltaX=2.
        float tMaxX = Math.abs(tempDir.x) > 1e-6f ? (nextX - tempNear.x) / tempDir.x : Float.POSITIVE_INFINITY;
        float tMaxY = Math.abs(tempDir.y) > 1e-6f ? (nextY - tempNear.y) / tempDir.y : Float.POSITIVE_INFINITY;
        float tMaxZ = Math.abs(tempDir.z) > 1e-6f ? (nextZ - tempNear.z) / tempDir.z : Float.POSITIVE_INFINITY;

        float tDeltaX = Math.abs(tempDir.x) > 1e-6f ? Math.abs(1.0f / tempDir.x) : Float.POSITIVE_INFINITY;
        float tDeltaY = Math.abs(tempDir.y) > 1e-6f ? Math.abs(1.0f / tempDir.y) : Float.POSITIVE_INFINITY;
        float tDeltaZ = Math.abs(tempDir.z) > 1e-6f ? Math.abs(1.0f / tempDir.z) : Float.POSITIVE_INFINITY;

        // Each step moves into a neighbouring cell along one axis, so a straight ray crosses at
        // most about sizeX+sizeY+sizeZ cells; the extra 3 is slack.
        for (int i = 0; i < sizeX + sizeY + sizeZ + 3; i++) {
            if (curX < 0 || curX >= sizeX || curY < 0 || curY >= sizeY || curZ < 0 || curZ >= sizeZ) {
                return false;
            }
            if (volume.isSolid(curX, curY, curZ)) {
                // Any other solid cell met earlier on the ray hides the target.
                return (curX == targetX && curY == targetY && curZ == targetZ);
            }
            // Advance along the axis with the nearest boundary; X loses ties to Y or Z, and Y
            // loses ties to Z.
            if (tMaxX < tMaxY) {
                if (tMaxX < tMaxZ) { curX += stepX; tMaxX += tDeltaX; }
                else { curZ += stepZ; tMaxZ += tDeltaZ; }
            } else {
                if (tMaxY < tMaxZ) { curY += stepY; tMaxY += tDeltaY; }
                else { curZ += stepZ; tMaxZ += tDeltaZ; }
            }
        }
        return false;
    }

    public static VoxelHitResult raycastLocalDDA(Vector3f rayOrigin, Vector3f rayDir, int gridElevationY, VoxelVolume volume) {
        return raycastLocalDDA(rayOrigin, rayDir, gridElevationY, volume, activeLayerLimitY);
    }

    /**
     * Returns the first solid cell along the ray together with the face it was entered through. It
     * returns a floor hit on the plane at gridElevationY when that comes first or when nothing
     * solid is met, and otherwise a miss.
     */
    public static VoxelHitResult raycastLocalDDA(Vector3f rayOrigin, Vector3f rayDir, int gridElevationY, VoxelVolume volume, int activeLayerY) {
        // A negative activeLayerY falls back to the static limit, so passing -1 does not lift a
        // limit set through setActiveLayerLimitY.
        int effectiveLayerY = activeLayerY >= 0 ? activeLayerY : activeLayerLimitY;
        int sizeX = volume.getSizeX();
        int sizeY = (effectiveLayerY >= 0 && effectiveLayerY < volume.getSizeY()) ? effectiveLayerY + 1 : volume.getSizeY();
        int sizeZ = volume.getSizeZ();

        float tFloor = Float.POSITIVE_INFINITY;
        int floorX = -1, floorZ = -1;
        // The floor plane counts only when gridElevationY is non-negative, the ray isn't
        // horizontal, the plane lies ahead (tf>0), and the crossing falls inside the X/Z
        // footprint. Example: origin y=10, dir.y=-0.5 and elevation 0 give tf=20.
        if (gridElevationY >= 0 && Math.abs(rayDir.y) > 1e-6f) {
            float tf = (gridElevationY - rayOrigin.y) / rayDir.y;
            if (tf > 0f) {
                int fx = (int) Math.floor(rayOrigin.x + rayDir.x * tf);
                int fz = (int) Math.floor(rayOrigin.z + rayDir.z * tf);
                if (fx >= 0 && fx < sizeX && fz >= 0 && fz < sizeZ) {
                    tFloor = tf;
                    floorX = fx;
                    floorZ = fz;
                }
            }
        }

        float minTx, maxTx, minTy, maxTy, minTz, maxTz;
        class_2350 faceX, faceY, faceZ;
        if (Math.abs(rayDir.x) > 1e-6f) {
            float t1 = (0f - rayOrigin.x) / rayDir.x;
            float t2 = (sizeX - rayOrigin.x) / rayDir.x;
            minTx = Math.min(t1, t2); maxTx = Math.max(t1, t2);
            // The face recorded for a hit entered across the X slab is chosen by the sign of
            // rayDir.x; Y and Z do the same below.
            faceX = rayDir.x > 0 ? class_2350.field_11039 : class_2350.field_11034;
        } else {
            if (rayOrigin.x < 0f || rayOrigin.x > sizeX) {
                // Each early exit still returns the floor hit if one was found, since the ray can
                // hit the floor without entering the box.
                return tFloor < Float.POSITIVE_INFINITY ? VoxelHitResult.floor(floorX, gridElevationY, floorZ) : VoxelHitResult.miss();
            }
            minTx = -1e9f; maxTx = 1e9f; faceX = class_2350.field_11039;
        }

        if (Math.abs(rayDir.y) > 1e-6f) {
            float t1 = (0f - rayOrigin.y) / rayDir.y;
            float t2 = (sizeY - rayOrigin.y) / rayDir.y;
            minTy = Math.min(t1, t2); maxTy = Math.max(t1, t2);
            faceY = rayDir.y > 0 ? class_2350.field_11033 : class_2350.field_11036;
        } else {
            if (rayOrigin.y < 0f || rayOrigin.y > sizeY) {
                return tFloor < Float.POSITIVE_INFINITY ? VoxelHitResult.floor(floorX, gridElevationY, floorZ) : VoxelHitResult.miss();
            }
            minTy = -1e9f; maxTy = 1e9f; faceY = class_2350.field_11033;
        }

        if (Math.abs(rayDir.z) > 1e-6f) {
            float t1 = (0f - rayOrigin.z) / rayDir.z;
            float t2 = (sizeZ - rayOrigin.z) / rayDir.z;
            minTz = Math.min(t1, t2); maxTz = Math.max(t1, t2);
            faceZ = rayDir.z > 0 ? class_2350.field_11043 : class_2350.field_11035;
        } else {
            if (rayOrigin.z < 0f || rayOrigin.z > sizeZ) {
                return tFloor < Float.POSITIVE_INFINITY ? VoxelHitResult.floor(floorX, gridElevationY, floorZ) : VoxelHitResult.miss();
            }
            minTz = -1e9f; maxTz = 1e9f; faceZ = class_2350.field_11043;
        }

        float tEntry = Math.max(minTx, Math.max(minTy, minTz));
        float tExit = Math.min(maxTx, Math.min(maxTy, maxTz));
        // Also stops when the volume reports no voxels; this skips the walk but keeps any floor
        // hit.
        if (!(tExit >= tEntry && tExit > 0f && volume.getVoxelCount() > 0)) {
            return tFloor < Float.POSITIVE_INFINITY ? VoxelHitResult.floor(floorX, gridElevationY, floorZ) : VoxelHitResult.miss();
        }

        class_2350 hitFace;
        // The entry face belongs to the axis whose slab is entered last, which has the largest
        // minimum t; ties favour X, then Y.
        if (minTx >= minTy && minTx >= minTz) {
            hitFace = faceX;
        } else if (minTy >= minTx && minTy >= minTz) {
            hitFace = faceY;
        } else {
            hitFace = faceZ;
        }

        float tCur = Math.max(0f, tEntry);
        float tSample = tCur + 1e-4f;
        int curX = clamp((int) Math.floor(rayOrigin.x + rayDir.x * tSample), 0, sizeX - 1);
        int curY = clamp((int) Math.floor(rayOrigin.y + rayDir.y * tSample), 0, sizeY - 1);
        int curZ = clamp((int) Math.floor(rayOrigin.z + rayDir.z * tSample), 0, sizeZ - 1);

        int stepX = rayDir.x > 0 ? 1 : (rayDir.x < 0 ? -1 : 0);
        int stepY = rayDir.y > 0 ? 1 : (rayDir.y < 0 ? -1 : 0);
        int stepZ = rayDir.z > 0 ? 1 : (rayDir.z < 0 ? -1 : 0);

        float nextX = stepX > 0 ? curX + 1.0f : curX;
        float nextY = stepY > 0 ? curY + 1.0f : curY;
        float nextZ = stepZ > 0 ? curZ + 1.0f : curZ;

        float tMaxX = Math.abs(rayDir.x) > 1e-6f ? (nextX - rayOrigin.x) / rayDir.x : Float.POSITIVE_INFINITY;
        float tMaxY = Math.abs(rayDir.y) > 1e-6f ? (nextY - rayOrigin.y) / rayDir.y : Float.POSITIVE_INFINITY;
        float tMaxZ = Math.abs(rayDir.z) > 1e-6f ? (nextZ - rayOrigin.z) / rayDir.z : Float.POSITIVE_INFINITY;

        float tDeltaX = Math.abs(rayDir.x) > 1e-6f ? Math.abs(1.0f / rayDir.x) : Float.POSITIVE_INFINITY;
        float tDeltaY = Math.abs(rayDir.y) > 1e-6f ? Math.abs(1.0f / rayDir.y) : Float.POSITIVE_INFINITY;
        float tDeltaZ = Math.abs(rayDir.z) > 1e-6f ? Math.abs(1.0f / rayDir.z) : Float.POSITIVE_INFINITY;

        for (int i = 0; i < sizeX + sizeY + sizeZ + 3; i++) {
            if (curX < 0 || curX >= sizeX || curY < 0 || curY >= sizeY || curZ < 0 || curZ >= sizeZ) break;
            if (effectiveLayerY < 0 || curY <= effectiveLayerY) {
                // If the ray crossed the floor plane before entering this cell, the floor is
                // nearer than anything from here on, so it wins.
                if (tCur > tFloor) {
                    return VoxelHitResult.floor(floorX, gridElevationY, floorZ);
                }
                if (volume.isSolid(curX, curY, curZ)) {
                    return VoxelHitResult.voxel(curX, curY, curZ, hitFace);
                }
            }
            if (tMaxX < tMaxY) {
                // Each step records the face crossed on the way in, so a solid hit in the next
                // cell reports that face.
                if (tMaxX < tMaxZ) { curX += stepX; tCur = tMaxX; tMaxX += tDeltaX; hitFace = stepX > 0 ? class_2350.field_11039 : class_2350.field_11034; }
                else { curZ += stepZ; tCur = tMaxZ; tMaxZ += tDeltaZ; hitFace = stepZ > 0 ? class_2350.field_11043 : class_2350.field_11035; }
            } else {
                if (tMaxY < tMaxZ) { curY += stepY; tCur = tMaxY; tMaxY += tDeltaY; hitFace = stepY > 0 ? class_2350.field_11033 : class_2350.field_11036; }
                else { curZ += stepZ; tCur = tMaxZ; tMaxZ += tDeltaZ; hitFace = stepZ > 0 ? class_2350.field_11043 : class_2350.field_11035; }
            }
        }
        return tFloor < Float.POSITIVE_INFINITY ? VoxelHitResult.floor(floorX, gridElevationY, floorZ) : VoxelHitResult.miss();
    }

    /**
     * Returns the {x, z} cell where the mouse ray meets the plane y=planeY. The cell is clamped
     * into the footprint, so a point off the grid snaps to the nearest edge cell. Returns null
     * when inputs are missing or the ray is nearly parallel to the plane.
     */
    public static int[] raycastHorizontalPlane(double mouseX, double mouseY, Matrix4f invModelView, int planeY, VoxelVolume volume) {
        if (invModelView == null || volume == null) return null;
        Vector3f pNear = invModelView.transformPosition(new Vector3f((float) mouseX, (float) mouseY, 2500f));
        Vector3f pFar = invModelView.transformPosition(new Vector3f((float) mouseX, (float) mouseY, -2500f));
        Vector3f rayDir = new Vector3f(pFar).sub(pNear).normalize();
        if (Math.abs(rayDir.y) < 1e-5f) return null;
        float t = (planeY - pNear.y) / rayDir.y;
        int fx = clamp((int) Math.floor(pNear.x + rayDir.x * t), 0, volume.getSizeX() - 1);
        int fz = clamp((int) Math.floor(pNear.z + rayDir.z * t), 0, volume.getSizeZ() - 1);
        return new int[]{fx, fz};
    }

    /**
     * Finds where the mouse ray passes closest, seen from above, to the vertical line at (anchorX,
     * anchorZ), and returns the floored Y there clamped to [minY, maxY]. Integer.MIN_VALUE means
     * there is no usable answer.
     */
    public static int raycastVerticalAxisY(double mouseX, double mouseY, Matrix4f invModelView, float anchorX, float anchorZ, int minY, int maxY) {
        if (invModelView == null) return Integer.MIN_VALUE;
        Vector3f pNear = invModelView.transformPosition(new Vector3f((float) mouseX, (float) mouseY, 2500f));
        Vector3f pFar = invModelView.transformPosition(new Vector3f((float) mouseX, (float) mouseY, -2500f));
        Vector3f rayDir = new Vector3f(pFar).sub(pNear).normalize();

        // Squared horizontal length of the direction; below 0.0001 (a length of 0.01) the ray is
        // nearly vertical and has no stable closest point.
        float denom = rayDir.x * rayDir.x + rayDir.z * rayDir.z;
        if (denom < 0.0001f) return Integer.MIN_VALUE;

        // Example: pNear=(0,10,0), rayDir=(0.6,-0.8,0) and anchor (3,0) give denom=0.36,
        // t=1.8/0.36=5 and hitY=10-4=6.
        float t = ((anchorX - pNear.x) * rayDir.x + (anchorZ - pNear.z) * rayDir.z) / denom;
        float hitY = pNear.y + t * rayDir.y;
        return clamp((int) Math.floor(hitY), minY, maxY);
    }

    /**
     * Returns s for the point origin+s*dir on the axis that lies closest to the mouse ray, using
     * the closest-points formula for two lines with dir taken as unit length. Returns NaN when the
     * inverse is missing or the lines are nearly parallel.
     */
    public static float projectRayOntoAxis(double mouseX, double mouseY, Matrix4f invModelView, float originX, float originY, float originZ, float dirX, float dirY, float dirZ) {
        if (invModelView == null) return Float.NaN;
        Vector3f pNear = invModelView.transformPosition(new Vector3f((float) mouseX, (float) mouseY, 2500f));
        Vector3f pFar = invModelView.transformPosition(new Vector3f((float) mouseX, (float) mouseY, -2500f));
        Vector3f rayDir = new Vector3f(pFar).sub(pNear).normalize();

        float b = rayDir.x * dirX + rayDir.y * dirY + rayDir.z * dirZ;
        float denom = 1.0f - b * b;
        // b is the cosine between ray and axis; when 1-b² is below 0.0001 the two are almost
        // parallel and s is unstable.
        if (denom < 0.0001f) return Float.NaN;

        float wx = pNear.x - originX;
        float wy = pNear.y - originY;
        float wz = pNear.z - originZ;
        float d = rayDir.x * wx + rayDir.y * wy + rayDir.z * wz;
        float e = dirX * wx + dirY * wy + dirZ * wz;
        // Example: axis through (0,0,0) along X, pNear=(2,5,0) and rayDir=(0,-1,0) give b=0, d=-5
        // and e=2, so s=2.
        return (e - b * d) / denom;
    }

    /**
     * Bounds val to [min, max]; when max is below min, as with sizeX-1 for an empty volume, it
     * returns min.
     */
    private static int clamp(int val, int min, int max) {
        return Math.max(min, Math.min(max, val));
    }
}
